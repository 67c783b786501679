/*
 * Holds the bundled ad floor settings as a single JSON text in a static constant, with a getter
 * that returns the same string. The JSON has a top-level "_Version" of 0, a "GlobalKey" of
 * "Floor", and one block each for "Android" and "iOS". Each platform block pairs a "Modifiers"
 * list with five tiered floor lists: banner, MREC, app-open, interstitial and rewarded. Two
 * top-level settings follow the platform blocks: "CountryTimeoutSec" of 5, and an "AdTimeouts"
 * list of TimeoutHours/FloorStep pairs (168 with -2, then 24 with -1). Nothing here parses or
 * checks the text, so it must stay valid JSON after any edit.
 */
package com.garlano.coreprovider.ads.remoteconfig;

/**
 * The class has only static members, and being abstract it cannot be instantiated with new. In
 * every floor list there are ten tiers with Value 1 through 10, and Floor falls as Value rises;
 * for example, Android banner tier 1 lists "US" at 20 and tier 10 has 0.1. In each list, only the
 * tier with Value 4 has Default set to 1. Each list ends with at least two tiers whose Countries
 * array is empty. The Android modifiers are "minimum_os" with CompareValue "14" and
 * "no_restriction" with an empty CompareValue; iOS has "ios_att_true". All of these modifiers have
 * Value -1.
 */
public abstract class RemoteConfigDefaults {

	// Bundled ad floor configuration, as JSON
	public static final String configJson = "{\n" +
			"  \"_Version\": 0,\n" +
			"  \"GlobalKey\": \"Floor\",\n" +
			"  \"Android\": {\n" +
			"    \"Modifiers\": [\n" +
			"      {\n" +
			"        \"Type\": \"minimum_os\",\n" +
			"        \"Value\": -1,\n" +
			"        \"CompareValue\": \"14\"\n" +
			"      },\n" +
			"      {\n" +
			"        \"Type\": \"no_restriction\",\n" +
			"        \"Value\": -1,\n" +
			"        \"CompareValue\": \"\"\n" +
			"      }\n" +
			"    ],\n" +
			"    \"BannerFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"US\",\n" +
			"          \"KR\",\n" +
			"          \"AU\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"CH\",\n" +
			"          \"JP\",\n" +
			"          \"NO\",\n" +
			"          \"SG\",\n" +
			"          \"HK\",\n" +
			"          \"NZ\",\n" +
			"          \"UK\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": [\n" +
			"          \"FR\",\n" +
			"          \"ES\",\n" +
			"          \"TW\",\n" +
			"          \"SE\",\n" +
			"          \"NL\",\n" +
			"          \"DK\",\n" +
			"          \"AT\",\n" +
			"          \"IL\",\n" +
			"          \"DK\",\n" +
			"          \"IE\",\n" +
			"          \"DE\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": [\n" +
			"          \"BR\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PL\",\n" +
			"          \"MX\",\n" +
			"          \"PT\",\n" +
			"          \"RO\",\n" +
			"          \"HU\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 2,\n" +
			"        \"Countries\": [\n" +
			"          \"TR\",\n" +
			"          \"TH\",\n" +
			"          \"CL\",\n" +
			"          \"ID\",\n" +
			"          \"GT\",\n" +
			"          \"EC\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1.5,\n" +
			"        \"Countries\": [\n" +
			"          \"PE\",\n" +
			"          \"UA\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": [\n" +
			"          \"AR\",\n" +
			"          \"IN\",\n" +
			"          \"CO\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.5,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.3,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"MRECFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"US\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"CH\",\n" +
			"          \"AU\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 6,\n" +
			"        \"Countries\": [\n" +
			"          \"FR\",\n" +
			"          \"DE\",\n" +
			"          \"UK\",\n" +
			"          \"SG\",\n" +
			"          \"JP\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 4,\n" +
			"        \"Countries\": [\n" +
			"          \"BR\",\n" +
			"          \"MX\",\n" +
			"          \"ES\",\n" +
			"          \"TH\",\n" +
			"          \"IT\",\n" +
			"          \"PL\",\n" +
			"          \"RO\",\n" +
			"          \"TW\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": [\n" +
			"          \"CL\",\n" +
			"          \"ID\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 2,\n" +
			"        \"Countries\": [\n" +
			"          \"PE\",\n" +
			"          \"AR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1.5,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\",\n" +
			"          \"CO\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.5,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"AppOpenFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 250,\n" +
			"        \"Countries\": [\n" +
			"          \"US\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 150,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"CH\",\n" +
			"          \"AU\",\n" +
			"          \"NZ\",\n" +
			"          \"UK\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 100,\n" +
			"        \"Countries\": [\n" +
			"          \"SG\",\n" +
			"          \"JP\",\n" +
			"          \"HK\",\n" +
			"          \"KR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 70,\n" +
			"        \"Countries\": [\n" +
			"          \"DE\",\n" +
			"          \"IL\",\n" +
			"          \"SE\",\n" +
			"          \"AT\",\n" +
			"          \"DK\",\n" +
			"          \"IE\",\n" +
			"          \"FI\",\n" +
			"          \"NO\",\n" +
			"          \"TW\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 50,\n" +
			"        \"Countries\": [\n" +
			"          \"FR\",\n" +
			"          \"BE\",\n" +
			"          \"SA\",\n" +
			"          \"PR\",\n" +
			"          \"NL\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 30,\n" +
			"        \"Countries\": [\n" +
			"          \"ES\",\n" +
			"          \"MX\",\n" +
			"          \"CL\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PT\",\n" +
			"          \"GR\",\n" +
			"          \"HU\",\n" +
			"          \"CZ\",\n" +
			"          \"BR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"CO\",\n" +
			"          \"TH\",\n" +
			"          \"UA\",\n" +
			"          \"RO\",\n" +
			"          \"AR\",\n" +
			"          \"TR\",\n" +
			"          \"ID\",\n" +
			"          \"MY\",\n" +
			"          \"AZ\",\n" +
			"          \"PH\",\n" +
			"          \"CR\",\n" +
			"          \"UY\",\n" +
			"          \"PE\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 15,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"InterstitialFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 100,\n" +
			"        \"Countries\": [\n" +
			"          \"US\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 70,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"CH\",\n" +
			"          \"AU\",\n" +
			"          \"NZ\",\n" +
			"          \"UK\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 50,\n" +
			"        \"Countries\": [\n" +
			"          \"SG\",\n" +
			"          \"JP\",\n" +
			"          \"HK\",\n" +
			"          \"KR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 30,\n" +
			"        \"Countries\": [\n" +
			"          \"DE\",\n" +
			"          \"IL\",\n" +
			"          \"SE\",\n" +
			"          \"AT\",\n" +
			"          \"DK\",\n" +
			"          \"IE\",\n" +
			"          \"FI\",\n" +
			"          \"NO\",\n" +
			"          \"TW\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"FR\",\n" +
			"          \"BE\",\n" +
			"          \"SA\",\n" +
			"          \"PR\",\n" +
			"          \"NL\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 15,\n" +
			"        \"Countries\": [\n" +
			"          \"ES\",\n" +
			"          \"MX\",\n" +
			"          \"CL\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PT\",\n" +
			"          \"GR\",\n" +
			"          \"HU\",\n" +
			"          \"CZ\",\n" +
			"          \"BR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"CO\",\n" +
			"          \"TH\",\n" +
			"          \"UA\",\n" +
			"          \"RO\",\n" +
			"          \"AR\",\n" +
			"          \"TR\",\n" +
			"          \"ID\",\n" +
			"          \"MY\",\n" +
			"          \"AZ\",\n" +
			"          \"PH\",\n" +
			"          \"CR\",\n" +
			"          \"UY\",\n" +
			"          \"PE\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"RewardedFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 100,\n" +
			"        \"Countries\": [\n" +
			"          \"US\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 70,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"CH\",\n" +
			"          \"AU\",\n" +
			"          \"NZ\",\n" +
			"          \"UK\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 50,\n" +
			"        \"Countries\": [\n" +
			"          \"SG\",\n" +
			"          \"JP\",\n" +
			"          \"HK\",\n" +
			"          \"KR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 30,\n" +
			"        \"Countries\": [\n" +
			"          \"DE\",\n" +
			"          \"IL\",\n" +
			"          \"SE\",\n" +
			"          \"AT\",\n" +
			"          \"DK\",\n" +
			"          \"IE\",\n" +
			"          \"FI\",\n" +
			"          \"NO\",\n" +
			"          \"TW\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"FR\",\n" +
			"          \"BE\",\n" +
			"          \"SA\",\n" +
			"          \"PR\",\n" +
			"          \"NL\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 15,\n" +
			"        \"Countries\": [\n" +
			"          \"ES\",\n" +
			"          \"MX\",\n" +
			"          \"CL\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PT\",\n" +
			"          \"GR\",\n" +
			"          \"HU\",\n" +
			"          \"CZ\",\n" +
			"          \"BR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"CO\",\n" +
			"          \"TH\",\n" +
			"          \"UA\",\n" +
			"          \"RO\",\n" +
			"          \"AR\",\n" +
			"          \"TR\",\n" +
			"          \"ID\",\n" +
			"          \"MY\",\n" +
			"          \"AZ\",\n" +
			"          \"PH\",\n" +
			"          \"CR\",\n" +
			"          \"UY\",\n" +
			"          \"PE\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ]\n" +
			"  },\n" +
			"  \"iOS\": {\n" +
			"    \"Modifiers\": [\n" +
			"      {\n" +
			"        \"Type\": \"ios_att_true\",\n" +
			"        \"Value\": -1,\n" +
			"        \"CompareValue\": \"\"\n" +
			"      }\n" +
			"    ],\n" +
			"    \"BannerFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"US\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"CH\",\n" +
			"          \"AU\",\n" +
			"          \"KR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": [\n" +
			"          \"UK\",\n" +
			"          \"FR\",\n" +
			"          \"ES\",\n" +
			"          \"DE\",\n" +
			"          \"TW\",\n" +
			"          \"SE\",\n" +
			"          \"JP\",\n" +
			"          \"NL\",\n" +
			"          \"DK\",\n" +
			"          \"AT\",\n" +
			"          \"SG\",\n" +
			"          \"NO\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": [\n" +
			"          \"BR\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PL\",\n" +
			"          \"CL\",\n" +
			"          \"MX\",\n" +
			"          \"PT\",\n" +
			"          \"BE\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 2,\n" +
			"        \"Countries\": [\n" +
			"          \"TR\",\n" +
			"          \"TH\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1.5,\n" +
			"        \"Countries\": [\n" +
			"          \"CO\",\n" +
			"          \"IN\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.5,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.3,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"MRECFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"US\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"CH\",\n" +
			"          \"AU\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 6,\n" +
			"        \"Countries\": [\n" +
			"          \"FR\",\n" +
			"          \"DE\",\n" +
			"          \"UK\",\n" +
			"          \"SG\",\n" +
			"          \"JP\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 4,\n" +
			"        \"Countries\": [\n" +
			"          \"BR\",\n" +
			"          \"MX\",\n" +
			"          \"ES\",\n" +
			"          \"TH\",\n" +
			"          \"IT\",\n" +
			"          \"PL\",\n" +
			"          \"RO\",\n" +
			"          \"TW\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": [\n" +
			"          \"CL\",\n" +
			"          \"ID\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 2,\n" +
			"        \"Countries\": [\n" +
			"          \"PE\",\n" +
			"          \"AR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1.5,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\",\n" +
			"          \"CO\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.5,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 0.1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"AppOpenFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 250,\n" +
			"        \"Countries\": [\n" +
			"          \"US\",\n" +
			"          \"AU\",\n" +
			"          \"CH\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 150,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"SG\",\n" +
			"          \"NZ\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 100,\n" +
			"        \"Countries\": [\n" +
			"          \"UK\",\n" +
			"          \"JP\",\n" +
			"          \"KR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 70,\n" +
			"        \"Countries\": [\n" +
			"          \"DE\",\n" +
			"          \"TW\",\n" +
			"          \"DK\",\n" +
			"          \"SE\",\n" +
			"          \"DK\",\n" +
			"          \"NO\",\n" +
			"          \"AT\",\n" +
			"          \"SA\",\n" +
			"          \"PR\",\n" +
			"          \"HK\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 50,\n" +
			"        \"Countries\": [\n" +
			"          \"BR\",\n" +
			"          \"FR\",\n" +
			"          \"MX\",\n" +
			"          \"CL\",\n" +
			"          \"IL\",\n" +
			"          \"IE\",\n" +
			"          \"NL\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 30,\n" +
			"        \"Countries\": [\n" +
			"          \"ES\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PT\",\n" +
			"          \"BE\",\n" +
			"          \"CZ\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"HU\",\n" +
			"          \"RO\",\n" +
			"          \"MY\",\n" +
			"          \"GR\",\n" +
			"          \"TR\",\n" +
			"          \"TH\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 15,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\",\n" +
			"          \"AR\",\n" +
			"          \"UA\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"InterstitialFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 100,\n" +
			"        \"Countries\": [\n" +
			"          \"US\",\n" +
			"          \"AU\",\n" +
			"          \"CH\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 70,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"SG\",\n" +
			"          \"NZ\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 50,\n" +
			"        \"Countries\": [\n" +
			"          \"UK\",\n" +
			"          \"JP\",\n" +
			"          \"KR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 30,\n" +
			"        \"Countries\": [\n" +
			"          \"DE\",\n" +
			"          \"TW\",\n" +
			"          \"DK\",\n" +
			"          \"SE\",\n" +
			"          \"DK\",\n" +
			"          \"NO\",\n" +
			"          \"AT\",\n" +
			"          \"SA\",\n" +
			"          \"PR\",\n" +
			"          \"HK\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"BR\",\n" +
			"          \"FR\",\n" +
			"          \"MX\",\n" +
			"          \"CL\",\n" +
			"          \"IL\",\n" +
			"          \"IE\",\n" +
			"          \"NL\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 15,\n" +
			"        \"Countries\": [\n" +
			"          \"ES\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PT\",\n" +
			"          \"BE\",\n" +
			"          \"CZ\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"HU\",\n" +
			"          \"RO\",\n" +
			"          \"MY\",\n" +
			"          \"GR\",\n" +
			"          \"TR\",\n" +
			"          \"TH\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\",\n" +
			"          \"AR\",\n" +
			"          \"UA\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ],\n" +
			"    \"RewardedFloors\": [\n" +
			"      {\n" +
			"        \"Value\": 1,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 100,\n" +
			"        \"Countries\": [\n" +
			"          \"US\",\n" +
			"          \"AU\",\n" +
			"          \"CH\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 2,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 70,\n" +
			"        \"Countries\": [\n" +
			"          \"CA\",\n" +
			"          \"SG\",\n" +
			"          \"NZ\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 3,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 50,\n" +
			"        \"Countries\": [\n" +
			"          \"UK\",\n" +
			"          \"JP\",\n" +
			"          \"KR\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 4,\n" +
			"        \"Default\": 1,\n" +
			"        \"Floor\": 30,\n" +
			"        \"Countries\": [\n" +
			"          \"DE\",\n" +
			"          \"TW\",\n" +
			"          \"DK\",\n" +
			"          \"SE\",\n" +
			"          \"DK\",\n" +
			"          \"NO\",\n" +
			"          \"AT\",\n" +
			"          \"SA\",\n" +
			"          \"PR\",\n" +
			"          \"HK\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 5,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 20,\n" +
			"        \"Countries\": [\n" +
			"          \"BR\",\n" +
			"          \"FR\",\n" +
			"          \"MX\",\n" +
			"          \"CL\",\n" +
			"          \"IL\",\n" +
			"          \"IE\",\n" +
			"          \"NL\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 6,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 15,\n" +
			"        \"Countries\": [\n" +
			"          \"ES\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"PL\",\n" +
			"          \"IT\",\n" +
			"          \"ZA\",\n" +
			"          \"PT\",\n" +
			"          \"BE\",\n" +
			"          \"CZ\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 7,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 10,\n" +
			"        \"Countries\": [\n" +
			"          \"HU\",\n" +
			"          \"RO\",\n" +
			"          \"MY\",\n" +
			"          \"GR\",\n" +
			"          \"TR\",\n" +
			"          \"TH\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 8,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 5,\n" +
			"        \"Countries\": [\n" +
			"          \"IN\",\n" +
			"          \"AR\",\n" +
			"          \"UA\"\n" +
			"        ]\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 9,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 3,\n" +
			"        \"Countries\": []\n" +
			"      },\n" +
			"      {\n" +
			"        \"Value\": 10,\n" +
			"        \"Default\": 0,\n" +
			"        \"Floor\": 1,\n" +
			"        \"Countries\": []\n" +
			"      }\n" +
			"    ]\n" +
			"  },\n" +
			"  \"CountryTimeoutSec\": 5,\n" +
			"  \"AdTimeouts\": [\n" +
			"    {\n" +
			"      \"TimeoutHours\": 168,\n" +
			"      \"FloorStep\": -2\n" +
			"    },\n" +
			"    {\n" +
			"      \"TimeoutHours\": 24,\n" +
			"      \"FloorStep\": -1\n" +
			"    }\n" +
			"  ]\n" +
			"}";

	/**
	 * Returns the same reference as configJson. The field's value is a constant expression, so
	 * Java copies the text into any class that reads configJson directly, and such classes must be
	 * rebuilt after an edit. Callers of this method pick up a new text when only this class is
	 * rebuilt. Edits inside the literal must keep each embedded quote escaped as \" so the Java
	 * source still compiles. Each line ends with \n, which adds only JSON whitespace.
	 */
	public static final String getConfigJson() { return configJson; }
}

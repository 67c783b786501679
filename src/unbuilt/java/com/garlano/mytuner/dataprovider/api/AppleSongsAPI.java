/*
 * Looks up a single song by search term and country through a Retrofit client that is built once
 * for the class, and returns its metadata only when every required field is present. getSongInfo
 * blocks on the Guava future for up to NETWORK_TIMEOUT_SECONDS, takes the first result and checks
 * it with isSongInfoValid. A failure, a timeout or an incomplete result yields null. The nested
 * classes are Gson targets for the JSON response.
 */
package com.garlano.mytuner.dataprovider.api;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

// Manager for retrieving song information given a search term and country.
public class AppleSongsAPI {

    private static final String BASE_URL = "https://itunes.apple.com/";
    private static final long DEFAULT_LIMIT = 25;
    private static final int NETWORK_TIMEOUT_SECONDS = 30;

    /**
     * Built once at class load and shared by every call; the Guava adapter makes service methods
     * return ListenableFuture, and Gson decodes the body into AppleSearch.
     */
    private static final Retrofit sAppleRetrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    private static final AppleApiService sAppleService = sAppleRetrofit.create(AppleApiService.class);

    private AppleSongsAPI() {

    }

    /**
     * Returns null for an empty term; "pr" in any letter case is replaced by "us" before the
     * request, and that replaced country is also what goes into the returned metadata.
     */
    public static AppleSongMetadata getSongInfo(String searchTerm, String currentCountry) {
        if (searchTerm.isEmpty()) return null;
        // Get params
        String country = currentCountry;
        String term = searchTerm;
        if (currentCountry.equalsIgnoreCase("pr")) {
            country = "us";
        }
        // Send request
        try {
            // Blocks the calling thread until the response arrives or 30 seconds pass; a timeout,
            // interruption or failed call is caught below and leads to null.
            AppleSearch appleSearch = sAppleService.search(term, country).get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // Get result
            if (appleSearch != null
                    && appleSearch.results != null
                    && !appleSearch.results.isEmpty()) {

                // Only the first result is considered; the endpoint already asks for limit=1.
                AppleSearchResult search = appleSearch.results.get(0);

                // If info is valid
                if (isSongInfoValid(search, search.artwork, country)) {
                    return new AppleSongMetadata(search.trackId, search.trackName, search.artistName, search.artwork, country, search.previewUrl);
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when all five response fields and the country are non-null; a single missing field
     * discards the result.
     */
    private static boolean isSongInfoValid(AppleSearchResult search, String artwork, String country) {
        return  (search.trackId != null
                && search.trackName != null
                && search.artistName != null
                && artwork != null
                && country != null
                && search.previewUrl != null);
    }

    public static class AppleSearch {
        @SerializedName("results")
        public List<AppleSearchResult> results;

        private AppleSearch() {

        }
    }

    public static class AppleSearchResult {
        @SerializedName("trackId")
        public Long trackId;
        @SerializedName("trackName")
        public String trackName;
        @SerializedName("artistName")
        public String artistName;
        /**
         * The JSON field artworkUrl60 is mapped onto this artwork field.
         */
        @SerializedName("artworkUrl60")
        public String artwork;
        @SerializedName("previewUrl")
        public String previewUrl;

        private AppleSearchResult() {

        }
    }


    public interface AppleApiService {
        /**
         * The fixed query parameters restrict results to music tracks and a single item; term and
         * country are added as query parameters and URL-encoded by Retrofit.
         */
        @GET("search?media=music&entity=musicTrack&limit=1")
        ListenableFuture<AppleSearch> search(@Query("term") String term,
                                             @Query("country") String country);
    }
}

/*
 * Represents one stream of a radio and turns its stored form into usable values. getResolvedUrl
 * decodes the stored url using the stream id and radio id as key inputs. getParams parses
 * params_json into an unmodifiable list of key and value pairs. The session fields follow the same
 * attach pattern as GDAORadio and are set through setDaoSession. Decoding unboxes id and radio, so
 * both must be non-null before getResolvedUrl is called.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.util.Base64;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDAOStream implements Serializable {

    /**
     * Used to resolve relations
     */
    public transient DaoSession daoSession;

    public transient GDAOStreamDao dao;

    private Long id;
    private String url;
    private Long rank;
    private Long quality;
    private Long radio;
    private String params_json;

    private GDAORadio radioObject;

    public GDAOStream(Long id, String url, Long rank, Long quality, Long radio, String params_json) {
        this.id = id;
        this.url = url;
        this.rank = rank;
        this.quality = quality;
        this.radio = radio;
        this.params_json = params_json;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getGDAOStreamDao() : null;
    }

    // Decodes the stored url: base64, XOR against a rotating key, then base64 again
    public String getResolvedUrl() {
        // The stored url is Base64 text, and its decoded bytes are the input to the XOR stage.
        byte[] decode = Base64.decode(getUrl(), Base64.DEFAULT);
        // The start offset, step and XOR byte all derive from radio and id. For example, radio 2
        // and id 3 give longg1 21, so index starts at 21, xor is 33 and modAdd is 1, moving one
        // key position for each byte.
        long longg1 = radio * 3 + id * 5;
        int mod = 1024;
        int index = (int) (Math.abs(longg1) % mod);
        int xor = (int) (Math.abs(id * 11) % 256);
        // When radio equals id the step is 0, so every byte uses the same key character.
        int modAdd = (int) (Math.abs(radio - id) % mod);

        String decoded = "";
        int length = decode.length;
        for (int i = 0; i < length; ++i) {
            // index always stays between 0 and 1023, so the key literal has to be at least 1024
            // characters long.
            char charAt = "EjM93GIyMehKgi8ZZW8NZiee6WfOoadlH6vmBfXMNUehIazzpXaJBJxEAOAdF4d5mJd6Dn8tmoSSNFUATnMl206Ro3zxrqKq9uHaKp1ZQuiG42GKcMVwIvvODRbGIxsfAIgUkfVv2rjZYkDCpJAHzShCBibvzXSIgvptQsW3cqsyH8vhUjlSfxhtOMSSl2F4f4zpLg7zxMEcuxWIbJKS4WkeYt7yP2xEopf55zUfpdH6tAzPwmXA0HD7D2KAc0QLPoo7kr2OJ7GILek9yH73EBXIL1FVEZ42czXqp7cESITtPuCyLVAUR4dJ6snfGUHdvpBb4RYqVEmgyicMHnW03kJfXCCzHgxHWJQk1nYVlJTpJQzYKdD1f1hPHYV1Ux3bKAn1FbbNqmy8pEIMdxpcXFEcKNKMOgoaTO4zN1unxCPXAQ2p4pSR5j7GSc2Q1RDRQVAageQYOfEFXgCObaazXYNu3LDC4a4nPVxyKABGaXqAq1ndKqDwbKnZBCvasE71WYI0sPIkpVAcUpfsM6VKY6miJc3Ua8EuJMYSSBUqce4O3yGOpKtUqvWEtHOtFJNlxjNM7fulrjkFxhc5fCaAfSwJ8jyrDQi3p0yqvQpuHXrd3LvEEwdKpTK0pu8oEO8MkJ5FRLq1TZXVg0WPBuwmAtdBspXLWE3cERyf2bA6Om1VvIvOeVXvPFzbqLeb67VjL4P1VvK2SOWAqZfkHmCK0Q6s7vn0yfI2E1mKC92ysDjQGz8wja4R65LkjLQHOgTjL65P1cTCKI9G0Lctz9lof3t5QlRGWqKnGxRNWR3VhfsEf1jWsBmLaEGvYg9WJqeTIGndZ4DPiG2bfG97xOGj3a8RCN5qXa6b2WDm7DzI752lOQykcSdrtkJTAgO6TWwsJDsSUIWbu7ptdeDrG7yaMbKJvt5xlkjWEYpHJ89p7WgO4zcRmyJxp3L3HHiVNXJtehN26gDFrymp2KMJRwydPnJoNrxqrSk5J7cBbuAYXYnO5OJss0oUsnW7AHWIF4iq".charAt(index);
            byte b1 = decode[i];
            // Masking with 0xFF turns the signed byte into a value from 0 to 255 before both XORs;
            // without it, bytes of 128 and above would sign-extend to negative ints.
            int anInt = (b1 & 0xFF) ^ charAt ^ xor;
            index += modAdd;
            // Both terms are below 1024, so index is at most 2046 here and a single modulo brings
            // it back into range.
            if (index >= 1024) {
                index = index % mod;
            }
            // Each result becomes one char, and together they form the Base64 text for the final
            // stage.
            decoded += (char) anInt;
        }
        byte[] bytes = Base64.decode(decoded, Base64.DEFAULT);
        // The bytes are turned into a string using the platform default charset.
        return new String(bytes);
    }

    public Long getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public Long getRank() {
        return this.rank;
    }

    public Long getQuality() {
        return this.quality;
    }

    public Long getRadio() {
        return this.radio;
    }

    public String getParamsJson() {
        return params_json;
    }

    /**
     * Returns an empty list when the JSON is null or empty, and also on a parse error. Array
     * elements that are not objects, and objects that lack a key or a value, are skipped.
     */
    public List<Map.Entry<String, String>> getParams() {
        String json = getParamsJson();
        if (json == null || json.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        try {
            final JSONArray arr = new JSONArray(json);
            final List<AbstractMap.SimpleImmutableEntry<String, String>> params = new ArrayList<>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                final JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    // With null as the fallback, a missing field yields null, so the check below
                    // drops that entry.
                    String key = obj.optString("key", null);
                    String value = obj.optString("value", null);
                    if (key != null && value != null) {
                        params.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
                    }
                }
            }
            // Wrapped as unmodifiable so callers cannot change the parsed list.
            return Collections.<Map.Entry<String, String>>unmodifiableList(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.EMPTY_LIST;
    }

    public void setId(Long id) {
        this.id = id;
    }


}

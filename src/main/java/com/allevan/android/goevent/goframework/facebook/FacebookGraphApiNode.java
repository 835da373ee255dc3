/*
 * Groups the Graph API constants that GOFacebook uses: the API version given to every request, the
 * edge paths, the field lists sent as the fields parameter, and the JSON keys read back from the
 * responses.
 */
package com.allevan.android.goevent.goframework.facebook;

public interface FacebookGraphApiNode {
    interface GraphApi {
        String VERSION = "v2.8";

        interface Methods {
            String GET = "GET";
            String POST = "POST";
        }

        interface User {
            String METHOD = "me";
            String FIELDS = "fields";
            /**
             * Fields requested by the profile call; GOFacebook reads each back with getString or
             * getJSONObject, so a field missing from the reply ends parsing there.
             */
            String FIELDS_VALUE = "id,name,email,gender,age_range";
            String RESULT_ID = "id";
            String RESULT_NAME = "name";
            String RESULT_EMAIL = "email";
            String RESULT_GENDER = "gender";
            String RESULT_AGE_RANGE = "age_range";
                String RESULT_AGE_RANGE_MIN = "min";
                String RESULT_AGE_RANGE_MAX = "max";

            interface Friends {
                String METHOD = "/me/friends";
                String PARAM_LIMIT = "limit";
                /**
                 * Sent under User.FIELDS rather than a key of its own, so each friend comes back
                 * with only an id.
                 */
                String PARAM_FIELDS = "id";
                String RESULT_DATA = "data";
                String RESULT_ID = "id";
            }

            interface Bands {
                String METHOD = "/me/music";
                String PARAM_LIMIT = "limit";
                String PARAM_FIELDS = "id,name,category";
                String RESULT_DATA = "data";
                String RESULT_ID = "id";
                String RESULT_NAME = "name";
                String RESULT_CATEGORY = "category";
                /**
                 * Compared case-insensitively with each music entry's category; entries of any
                 * other category are dropped.
                 */
                String TYPE = "Musician/band";
            }
        }

    }


}

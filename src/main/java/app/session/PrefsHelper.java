/*
 * Opens SharedPreferences files in private mode, either under a name the caller passes or under a
 * fixed name that decodeString rebuilds from the class's short table at run time. The class holds
 * no per-call state and cannot be instantiated, so callers use only its static methods.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static short[] ENCODED_STRINGS = new short[]{
        4906 ,
        4914 ,
        4922 ,
        4913 ,
        4920 ,
        4864 ,
        4920 ,
        4922 ,
        4913 ,
        4922 ,
        4909 ,
        4926 ,
        4915 ,
        4864 ,
        4924 ,
        4912 ,
        4913 ,
        4921 ,
        4918 ,
        4920 ,
        2940 ,
        2916 ,
        2924 ,
        2919 ,
        2926 ,
        2902 ,
        2926 ,
        2924 ,
        2919 ,
        2924 ,
        2939 ,
        2920 ,
        2917 ,
        2902 ,
        2922 ,
        2918 ,
        2919 ,
        2927 ,
        2912 ,
        2926 
    };

    /**
     * Declared after the table, so the table is already filled when this static initializer runs;
     * with the order reversed, decodeString would read a null array.
     */
    private static String prefsName = decodeString(20, 40, 2825);

    private PrefsHelper() {
    }

    public static SharedPreferences getPrefs(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPrefs(Context ctx) {
        // The name is rebuilt from entries 0 to 19 on every call, giving a twenty-character string
        // that is not cached.
        return ctx.getSharedPreferences(decodeString(0, 20, 4959) , Context.MODE_PRIVATE);
    }

    // XOR-decodes a slice of ENCODED_STRINGS with the given key
    private static String decodeString(int start, int end, int key ){
        char[] ic = new char[end - start];
        for(int index = 0; index < end - start; index++){
            ic[index] = (char)(ENCODED_STRINGS[start+index]^key);
        }
        return new String(ic);
    }

}

package com.oblaro.academiarru.Manager;

import android.content.Context;

import com.oblaro.academiarru.Modules.Login.TranslationKeys;

import java.util.ArrayList;

/**
 * The academy's texts for titles and messages, from the translations stored at login. Before
 * login, or for a key the academy did not send, the English default is used.
 */
public class TranslationManager {
    public String INFORMATION_TITLE_KEY;
    public String WARNING_TITLE_KEY;
    public String SERVER_ERROR_MESSAGE_KEY;

    private final ArrayList<TranslationKeys> keys;

    public TranslationManager(Context context) {
        keys = new SharedPrefrenceManager(context).getTranslationKeyList("translation_keys");
        INFORMATION_TITLE_KEY = text("INFORMATION_TITLE_KEY", "Information");
        WARNING_TITLE_KEY = text("WARNING_TITLE_KEY", "Warning");
        SERVER_ERROR_MESSAGE_KEY = text("SERVER_ERROR_MESSAGE_KEY", "Something went wrong. Please try again later.");
    }

    private String text(String keyName, String defaultText) {
        for (TranslationKeys key : keys) {
            if (key.getKeyName().equals(keyName)) {
                return key.getCustomerDefineValue().isEmpty() ? key.getDefaultValue() : key.getCustomerDefineValue();
            }
        }
        return defaultText;
    }
}

/*
 * Records which in-app products the user owns by storing encrypted marker strings in the
 * "PREF_SETTINGS" shared preferences of the screen that created the controller. A screen passes
 * itself to one of five constructors, and that constructor pairs it with a matching listener that
 * implements BillingManager.BillingUpdatesListener. When purchases arrive, the listener encrypts a
 * per-product phrase under a per-product key, commits it and asks the same screen to redraw.
 * Later, the isXPurchased checks read each key back, decrypt it with the same fixed password and
 * return 1 for the owned phrase, 2 for a pending marker and 0 otherwise. Every encryption uses an
 * AES key derived with PBKDF2, plus a fresh random salt and IV.
 */
package tc.engsoft.bibleverses;

import android.content.SharedPreferences;
import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import tc.engsoft.bibleverses.billing.BillingManager;

/**
 * Exactly one screen reference and one listener are set for each instance, chosen by the
 * constructor overload. Every preference read and write and every UI callback goes through that
 * one screen.
 */
public class MainViewController {

    private static final String TAG = "MainViewController";

    private static final int TANK_MAX = 4;

    private int mTank;
    private boolean mIsPremium;
    private boolean mIsCat1;

    /**
     * This and the other four listener/screen pairs below are mutually exclusive. Only the pair
     * for the constructor that ran is non-null, and the rest stay null for the controller's whole
     * life.
     */
    private UpdateListener_help mUpdateListener_help;
    /**
     * Used as the preferences source only when none of the other four screens is set, because it
     * is the final else branch in every check method.
     */
    private HelpPage mActivity_help;

    /**
     * Set only by the CatMemoConfig_5x2_v3 constructor. It is the first screen tested when a check
     * method picks its preferences.
     */
    private UpdateListener_5x2 mUpdateListener_5x2;
    /**
     * Checked first in the preference lookup chain, so if it were ever set together with another
     * screen, its preferences would win.
     */
    private CatMemoConfig_5x2_v3 mActivity_5x2;

    /**
     * Set only by the CatMemoConfig_s_v3 constructor.
     */
    private UpdateListener_s mUpdateListener_s;
    /**
     * Second in the preference lookup chain, after mActivity_5x2.
     */
    private CatMemoConfig_s_v3 mActivity_s;

    /**
     * Set only by the CatMemoConfig_v3 constructor.
     */
    private UpdateListener_4x1 mUpdateListener_4x1;
    /**
     * Third in the preference lookup chain.
     */
    private CatMemoConfig_v3 mActivity_4x1;

    /**
     * Set only by the SlidingTabActivity constructor.
     */
    private UpdateListener_sliding mUpdateListener_sliding;
    /**
     * Fourth in the preference lookup chain, just before the help page fallback.
     */
    private SlidingTabActivity mActivity_sliding;

    /**
     * Binds the controller to a HelpPage. Purchase results then go to that page's
     * onBillingManagerSetupFinished and showRefreshedUi, and the check methods read from its
     * preferences through the else fallback.
     */
    public MainViewController(HelpPage activity) {

        // The listener is an inner class, so it reaches mActivity_help through this controller
        // instead of holding its own copy of the screen.
        mUpdateListener_help = new UpdateListener_help();
        mActivity_help = activity;
    }

    /**
     * Binds the controller to a CatMemoConfig_5x2_v3 screen, which then both receives the listener
     * callbacks and supplies the preferences for every check.
     */
    public MainViewController(CatMemoConfig_5x2_v3 activity) {

        mUpdateListener_5x2 = new UpdateListener_5x2();
        mActivity_5x2 = activity;
    }

    /**
     * Binds the controller to a CatMemoConfig_s_v3 screen. Only mUpdateListener_s and mActivity_s
     * are populated.
     */
    public MainViewController(CatMemoConfig_s_v3 activity) {

        mUpdateListener_s = new UpdateListener_s();
        mActivity_s = activity;
    }

    /**
     * Binds the controller to a CatMemoConfig_v3 screen, which is paired with the listener named
     * for the 4x1 layout.
     */
    public MainViewController(CatMemoConfig_v3 activity) {

        mUpdateListener_4x1 = new UpdateListener_4x1();
        mActivity_4x1 = activity;
    }

    /**
     * Binds the controller to a SlidingTabActivity, the last screen type tested before the help
     * fallback in the check methods.
     */
    public MainViewController(SlidingTabActivity activity) {

        mUpdateListener_sliding = new UpdateListener_sliding();
        mActivity_sliding = activity;
    }

    /**
     * Returns null unless this controller was built with the HelpPage constructor.
     */
    public UpdateListener_help getUpdateListener_help() {
        return mUpdateListener_help;
    }

    /**
     * Returns null unless this controller was built with a CatMemoConfig_5x2_v3, so the caller
     * must ask for the getter that matches its own constructor.
     */
    public UpdateListener_5x2 getUpdateListener_5x2() {
        return mUpdateListener_5x2;
    }

    /**
     * Non-null only for a controller built from CatMemoConfig_s_v3.
     */
    public UpdateListener_s getUpdateListener_s() {
        return mUpdateListener_s;
    }

    /**
     * Non-null only for a controller built from CatMemoConfig_v3.
     */
    public UpdateListener_4x1 getUpdateListener_4x1() {
        return mUpdateListener_4x1;
    }

    /**
     * Non-null only for a controller built from SlidingTabActivity.
     */
    public UpdateListener_sliding getUpdateListener_sliding() {
        return mUpdateListener_sliding;
    }

    /**
     * Returns 1 when the stored "isPremiumPurchased" value decrypts to the premium phrase, 2 when
     * it decrypts to "pending!", and 0 when the key is absent or decrypts to anything else. The
     * value is written by the listeners' "ads" case, so a committed purchase of that SKU leads
     * here to 1. As a side effect, it clears or rewrites the companion "isPremiumPurchasedPending"
     * key.
     */
    public int isPremiumPurchased() {

        SharedPreferences settings;

        // Picks the preferences of the first non-null screen, in the order 5x2, s, 4x1, sliding,
        // then help. Because each constructor sets exactly one screen, this resolves to the screen
        // the controller was built with.
        if (mActivity_5x2 != null) {
            // Mode 0 is Context.MODE_PRIVATE, and the file name matches the one the listeners
            // write to, so reads and writes meet in the same store.
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // A missing key returns the supplied default, which makes the empty check below send a
        // never-written entry straight to 0 without calling decrypt.
        String get = settings.getString("isPremiumPurchased", "");

        if (!get.equals("")) {
            // The stored value must be decrypted before it is compared, because encrypt picks a
            // new salt and IV each time. For example, two encryptions of the same phrase give
            // different stored strings, so comparing ciphertexts would never match. A malformed
            // stored value makes decrypt throw instead of returning 0.
            if (decrypt(get, "thisispassword").equals("You are Premium!")) {
                // Once ownership is confirmed, the pending marker is emptied so that it no longer
                // reflects an unfinished purchase.
                editor.putString("isPremiumPurchasedPending", "");
                // commit writes synchronously before the method returns, so a caller that reads
                // the pending key right after this call sees the new value.
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Mirrors the pending state into the companion key as a freshly encrypted
                // "pending!", which gets a new random salt, so that key's stored text changes on
                // every check.
                editor.putString("isPremiumPurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            // A value that decrypts cleanly but matches neither phrase, such as another product's
            // phrase, counts as not owned.
            return 0;
        }
        return 0;
    }

    /**
     * Same three-way result as isPremiumPurchased, for the key written by the "tab1" SKU: 1 owned,
     * 2 pending, 0 absent or unrecognised. Because the key and phrase differ per product, a value
     * copied from another product's key decrypts without error but returns 0.
     */
    public int isTab1Purchased() {

        SharedPreferences settings;

        // Same screen priority as the other checks, so all of them always read the store of the
        // one screen the controller holds.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // An empty default stands for never purchased and skips both decrypt calls.
        String get = settings.getString("isTab1Purchased", "");

        if (!get.equals("")) {
            // The owned phrase for this product is 13 UTF-8 bytes, which PKCS5 padding raises to
            // one 16-byte block. Its stored form is therefore a 44-character salt, a 24-character
            // IV and a 24-character ciphertext joined by two delimiters.
            if (decrypt(get, "thisispassword").equals("You are Tab1!")) {
                editor.putString("isTab1PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // The companion pending key is rewritten only in this branch. An owned result
                // clears it, and an unrecognised value leaves it untouched.
                editor.putString("isTab1PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            // The decrypted text is not this product's owned phrase or the pending marker, so the
            // product is reported as not owned.
            return 0;
        }
        return 0;
    }

    /**
     * Reads "isTab2Purchased", which the "tab2" case of every listener writes, and returns 1, 2 or
     * 0 exactly as the other tab checks do.
     */
    public int isTab2Purchased() {

        SharedPreferences settings;

        // The same five-way screen lookup is repeated in each check method, so a new screen type
        // has to be added to every one of them.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // The key name must match exactly the one used in onPurchasesUpdated, or a committed
        // purchase would never be found here.
        String get = settings.getString("isTab2Purchased", "");

        if (!get.equals("")) {
            // Compares the plaintext exactly, with case and the trailing "!" included, so the
            // phrase here must stay in step with the one the listeners encrypt.
            if (decrypt(get, "thisispassword").equals("You are Tab2!")) {
                editor.putString("isTab2PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Uses the same fixed password as every other call, so any instance of this
                // controller can read what another instance wrote.
                editor.putString("isTab2PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab3Purchased", which is set by the "tab3" SKU.
     */
    public int isTab3Purchased() {

        SharedPreferences settings;

        // The settings lookup does not depend on which listener wrote the value. It depends only
        // on which screen this controller was built with.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // The returned 0 covers both a missing key and an unrecognised value, so callers cannot
        // tell those two cases apart.
        String get = settings.getString("isTab3Purchased", "");

        if (!get.equals("")) {
            // A stored string that does not split into three fields, or that fails AES padding
            // checks, makes decrypt throw a RuntimeException that escapes this method.
            if (decrypt(get, "thisispassword").equals("You are Tab3!")) {
                editor.putString("isTab3PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Because each encrypt call uses a new random salt, every pending check stores a
                // different string in the pending key even though its plaintext stays the same.
                editor.putString("isTab3PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab4Purchased", which is written by the "tab4" SKU.
     */
    public int isTab4Purchased() {

        SharedPreferences settings;

        // The order of screens here must match the other check methods, or the same controller
        // could read two different stores.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // Values from this key are produced by encrypt, so each one has the salt]iv]ciphertext
        // shape that decrypt expects.
        String get = settings.getString("isTab4Purchased", "");

        if (!get.equals("")) {
            // Only a PURCHASED purchase of "tab4" writes this phrase, so a stored value that
            // matches it means a completed purchase.
            if (decrypt(get, "thisispassword").equals("You are Tab4!")) {
                editor.putString("isTab4PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // A pending result comes only from a "pending!" plaintext. The listeners in this
                // class write only the owned phrases into the purchase keys.
                editor.putString("isTab4PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab5Purchased", which is written by the "tab5" SKU.
     */
    public int isTab5Purchased() {

        SharedPreferences settings;

        // Each call fetches the preferences again instead of caching them, so a value committed by
        // a listener is visible on the very next check.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // Reads through the same store that the listener's editor commits to, which keeps the
        // writes and these reads consistent.
        String get = settings.getString("isTab5Purchased", "");

        if (!get.equals("")) {
            // A single decrypt that matches the owned phrase ends the method after one key
            // derivation.
            if (decrypt(get, "thisispassword").equals("You are Tab5!")) {
                editor.putString("isTab5PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Mirrors the pending state into "isTab5PurchasedPending", as the other checks do
                // for their own pending keys.
                editor.putString("isTab5PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab6Purchased", which is written by the "tab6" SKU.
     */
    public int isTab6Purchased() {

        SharedPreferences settings;

        // Falls back to the HelpPage only after all four configuration and tab screens are null.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // The empty default keeps an unpurchased product from reaching decrypt, which would
        // otherwise throw on a string that does not split into three fields.
        String get = settings.getString("isTab6Purchased", "");

        if (!get.equals("")) {
            // Each product has its own phrase, so a value stored under one product's key matches
            // only that product's phrase.
            if (decrypt(get, "thisispassword").equals("You are Tab6!")) {
                editor.putString("isTab6PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // The pending key is written and committed even when its decrypted meaning has not
                // changed, because the salt and IV are new on every call.
                editor.putString("isTab6PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab7Purchased", which is written by the "tab7" SKU.
     */
    public int isTab7Purchased() {

        SharedPreferences settings;

        // The settings are selected from whichever screen this instance holds, with the same
        // precedence as the other checks.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // Key name shared with the "tab7" case in onPurchasesUpdated.
        String get = settings.getString("isTab7Purchased", "");

        if (!get.equals("")) {
            // Decrypting derives a 256-bit key from the fixed password and the salt stored in the
            // value, and then runs AES-CBC with the stored IV.
            if (decrypt(get, "thisispassword").equals("You are Tab7!")) {
                editor.putString("isTab7PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Only this branch writes the pending key. The other outcomes either empty it or
                // leave it as it was.
                editor.putString("isTab7PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab8Purchased", which is written by the "tab8" SKU.
     */
    public int isTab8Purchased() {

        SharedPreferences settings;

        // This lookup chain is the only thing that varies between screen types. The decoding and
        // the result codes are shared with the other checks.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // Absent key or empty default: the method returns 0 without any cryptographic work.
        String get = settings.getString("isTab8Purchased", "");

        if (!get.equals("")) {
            // A match returns 1 and clears "isTab8PurchasedPending", so an earlier pending marker
            // is dropped.
            if (decrypt(get, "thisispassword").equals("You are Tab8!")) {
                editor.putString("isTab8PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Returns 2 after storing the freshly encrypted pending marker.
                editor.putString("isTab8PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab9Purchased", which is written by the "tab9" SKU.
     */
    public int isTab9Purchased() {

        SharedPreferences settings;

        // The same screen precedence as the other checks, so the premium and tab checks all agree
        // on one store.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // Reads the value that the "tab9" listener case commits when the purchase state is
        // PURCHASED.
        String get = settings.getString("isTab9Purchased", "");

        if (!get.equals("")) {
            // The owned phrase for this product is 13 bytes, so its ciphertext is one 16-byte
            // block, which encodes as 24 Base64 characters.
            if (decrypt(get, "thisispassword").equals("You are Tab9!")) {
                editor.putString("isTab9PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // The pending branch repeats decrypt and its key derivation on the same stored
                // string.
                editor.putString("isTab9PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab10Purchased", which is written by the "tab10" SKU.
     */
    public int isTab10Purchased() {

        SharedPreferences settings;

        // Screen selection is identical to the other tab checks.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // Two-digit product numbers have their own keys, so "isTab1Purchased" and
        // "isTab10Purchased" never collide.
        String get = settings.getString("isTab10Purchased", "");

        if (!get.equals("")) {
            // The owned phrase here is 14 bytes, which still pads to a single 16-byte AES block
            // and a 24-character ciphertext field.
            if (decrypt(get, "thisispassword").equals("You are Tab10!")) {
                editor.putString("isTab10PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Stores a fresh encryption of "pending!". Its 8 bytes pad to 16, giving a
                // 24-character ciphertext field.
                editor.putString("isTab10PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Same check for "isTab11Purchased", the last tab key checked in this class, which is written
     * by the "tab11" SKU.
     */
    public int isTab11Purchased() {

        SharedPreferences settings;

        // Screen precedence matches every other check method.
        if (mActivity_5x2 != null) {
            settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_s != null) {
            settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_4x1 != null) {
            settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
        } else if (mActivity_sliding != null) {
            settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
        } else {
            settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
        }

        SharedPreferences.Editor editor = settings.edit();
        // The "fronttab" keys written by the listeners are not read by any method in this class.
        String get = settings.getString("isTab11Purchased", "");

        if (!get.equals("")) {
            // A match returns 1 and empties "isTab11PurchasedPending".
            if (decrypt(get, "thisispassword").equals("You are Tab11!")) {
                editor.putString("isTab11PurchasedPending", "");
                editor.commit();
                return 1;
            } else if (decrypt(get, "thisispassword").equals("pending!")) {
                // Rewrites the pending key with a newly salted encryption before returning 2.
                editor.putString("isTab11PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * PBKDF2 with HMAC-SHA1 turns the password and salt into key bytes. decrypt must use the same
     * algorithm, salt, iteration count and length, or it gets a different key and fails the
     * padding check.
     */
    private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
    /**
     * 32 random salt bytes, which Base64 encodes as the 44-character first field of every stored
     * value.
     */
    private static final int PKCS5_SALT_LENGTH = 32;
    /**
     * Requested key length in bits. 256 bits gives 32 key bytes, so the cipher runs as AES-256.
     */
    private static final int KEY_LENGTH = 256;
    /**
     * CBC needs a per-message IV, and PKCS5 padding rounds the plaintext up to the next multiple
     * of 16, always adding at least one byte. For example, 16 bytes of input become 32 bytes of
     * ciphertext.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Used both to join the fields and as the split pattern in decrypt. Standard Base64 never
     * produces this character, so the split cannot cut through a field.
     */
    private static final String DELIMITER = "]";
    /**
     * PBKDF2 rounds applied on every encrypt and every decrypt, which makes each check method pay
     * this cost once or twice per call.
     */
    private static final int ITERATION_COUNT = 1000;

    /**
     * One shared generator supplies both the salts and the IVs, so repeated encryptions of the
     * same text give different output.
     */
    private static final SecureRandom random = new SecureRandom();

    // Output format: base64(salt) ] base64(iv) ] base64(ciphertext)
    public static String encrypt(String plaintext, String password) {
        // A new salt on each call means a new derived key, so the same plaintext and password
        // never yield the same stored string twice.
        byte[] salt = generateSalt();
        // Derivation runs before the try block and wraps its own GeneralSecurityException, so a
        // failure there also surfaces as a RuntimeException.
        SecretKey key = deriveKey(password, salt);

        try {
            // A new Cipher instance is created per call, so concurrent calls do not share cipher
            // state.
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

            // The IV length comes from the cipher's block size, which is 16 for AES, giving a
            // 24-character Base64 field.
            byte[] iv = generateIv(cipher.getBlockSize());
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            // The random IV must be stored with the output, because decrypt needs the same IV to
            // recover the first block.
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

            // Encodes as UTF-8 to match the UTF-8 decoding in decrypt. For example, "pending!" is
            // 8 bytes and pads to a 16-byte ciphertext.
            byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
            if (salt != null) {
                // Produces the three-field layout that decrypt requires. For "pending!" that is 44
                // + 1 + 24 + 1 + 24 = 94 characters.
                return String.format("%s%s%s%s%s", toBase64(salt), DELIMITER, toBase64(iv),
                        DELIMITER, toBase64(cipherText));
            }
            return String.format("%s%s%s", toBase64(iv), DELIMITER, toBase64(cipherText));
        } catch (GeneralSecurityException gse) {
            // Checked crypto failures are rethrown unchecked, so callers see a RuntimeException
            // instead of a null or empty result.
            throw new RuntimeException(gse);
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is always available on the Java platform, so this catch only meets the
            // checked-exception rule of getBytes(String).
            throw new RuntimeException(uee);
        }
    }

    /**
     * Reverses encrypt. It splits the stored string, decodes the salt, IV and ciphertext,
     * re-derives the key from the password and the stored salt, and returns the UTF-8 plaintext. A
     * wrong password or changed data usually fails the padding check and throws.
     */
    public static String decrypt(String ciphertext, String password) {
        // A single-character pattern that is not a regex metacharacter is split literally, giving
        // exactly the three Base64 fields that encrypt joined.
        String[] fields = ciphertext.split(DELIMITER);
        // Accepts only the salted three-field form. A two-field iv]ciphertext string is rejected
        // here.
        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
        }
        // The salt is recovered from the stored value itself, so no separate salt storage is
        // needed.
        byte[] salt = fromBase64(fields[0]);
        byte[] iv = fromBase64(fields[1]);
        byte[] cipherBytes = fromBase64(fields[2]);
        // Re-derives the key with the same iteration count and length used by encrypt. Any
        // difference in salt or password produces unrelated key bytes.
        SecretKey key = deriveKey(password, salt);

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // Uses the IV that was stored with this value, which is required for CBC to decrypt
            // the first block correctly.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // Strips the PKCS5 padding. For example, a 32-byte ciphertext of a 16-byte phrase
            // returns exactly those 16 bytes.
            byte[] plaintext = cipher.doFinal(cipherBytes);
            // Decodes as UTF-8, matching encrypt, so the phrase comparisons in the check methods
            // see the original text.
            return new String(plaintext, "UTF-8");
        } catch (GeneralSecurityException gse) {
            // Bad padding, a wrong key size or an IV of the wrong length all arrive here and are
            // rethrown unchecked to the check method that called.
            throw new RuntimeException(gse);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    /**
     * Fills a 32-byte array from the shared SecureRandom and returns it, so the result is never
     * null.
     */
    private static byte[] generateSalt() {
        byte[] b = new byte[PKCS5_SALT_LENGTH];
        random.nextBytes(b);
        return b;
    }

    /**
     * Returns length random bytes. encrypt passes the cipher block size, 16 for AES.
     */
    private static byte[] generateIv(int length) {
        byte[] b = new byte[length];
        random.nextBytes(b);
        return b;
    }

    /**
     * Runs PBKDF2 with ITERATION_COUNT rounds and KEY_LENGTH bits, and wraps the resulting bytes
     * as an AES key spec. Identical inputs always give the same key.
     */
    private static SecretKey deriveKey(String password, byte[] salt) {
        try {
            // The password is passed as a char array, as PBEKeySpec requires, and the length is
            // given in bits, not bytes.
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATION_COUNT,
                    KEY_LENGTH);
            // Only the raw key bytes are kept. They are rewrapped below so that the key is typed
            // as AES for the cipher.
            byte[] keyBytes = SecretKeyFactory.getInstance(PBKDF2_DERIVATION_ALGORITHM)
                    .generateSecret(keySpec).getEncoded();
            // 32 key bytes select AES-256 when the cipher is initialised.
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException gse) {
            throw new RuntimeException(gse);
        }
    }

    /**
     * NO_WRAP leaves out line breaks, so each field stays on one line and only the delimiter
     * separates the fields.
     */
    private static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Decodes with the same flag used when encoding, giving back exactly the bytes encrypt
     * produced.
     */
    private static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * Listener for the CatMemoConfig_s_v3 screen. As an inner class it uses the controller's
     * mActivity_s for setup callbacks, preference writes and UI refresh.
     */
    class UpdateListener_s implements BillingManager.BillingUpdatesListener {

        /**
         * The private constructor means only the enclosing controller creates this listener, and
         * it does so only in the CatMemoConfig_s_v3 constructor.
         */
        private UpdateListener_s() {}

        @Override
        public void onBillingClientSetupFinished() {
            // Forwards the setup completion to the screen, which decides what to do once billing
            // is ready.
            mActivity_s.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        /**
         * Writes an encrypted owned phrase for each PURCHASED item whose SKU is listed below, then
         * refreshes the screen. Items in any other state, and unknown SKUs, are skipped, so an
         * existing stored value is never cleared here.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Writes to the same "PREF_SETTINGS" store that the check methods read when this
            // controller holds mActivity_s.
            SharedPreferences settings = mActivity_s.getSharedPreferences("PREF_SETTINGS", 0);
            // One editor is reused across the whole loop. Each case commits its own change right
            // away.
            SharedPreferences.Editor editor = settings.edit();
            // An empty list commits nothing but still reaches the UI refresh after the loop.
            for (Purchase p : purchases) {
                // The switch matches SKU strings exactly. A SKU with no case falls through the
                // switch and nothing is written for it.
                switch (p.getSku()) {
                    case "ads":
                        // Only the PURCHASED state leads to a write, so a pending purchase leaves
                        // the premium key exactly as it was.
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Stores the phrase that isPremiumPurchased compares against, under
                            // the key it reads.
                            editor.putString("isPremiumPurchased", encrypt("You are Premium!", "thisispassword"));
                            // Committing inside each case means that when a list holds several
                            // products, each one is persisted before the next is handled.
                            editor.commit();
                        }
                        break;
                    case "tab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab1Purchased", encrypt("You are Tab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab2Purchased", encrypt("You are Tab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab3Purchased", encrypt("You are Tab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab4Purchased", encrypt("You are Tab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab5":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab5Purchased", encrypt("You are Tab5!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab6":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab6Purchased", encrypt("You are Tab6!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab7":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab7Purchased", encrypt("You are Tab7!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab8":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab8Purchased", encrypt("You are Tab8!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab9":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab9Purchased", encrypt("You are Tab9!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab10":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab10Purchased", encrypt("You are Tab10!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab11":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab11Purchased", encrypt("You are Tab11!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    // The "fronttab" SKUs write their own keys and phrases, which no check method
                    // in this class reads back.
                    case "fronttab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab1Purchased", encrypt("You are FrontTab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab2Purchased", encrypt("You are FrontTab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab3Purchased", encrypt("You are FrontTab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab4Purchased", encrypt("You are FrontTab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                }
            }
            // Runs after the whole list is processed, so the screen redraws once per update with
            // every commit already written.
            mActivity_s.showRefreshedUi();
        }
    }

    /**
     * Listener for the CatMemoConfig_5x2_v3 screen. It applies the same SKU-to-key writes as the
     * other listeners but routes every call through mActivity_5x2.
     */
    class UpdateListener_5x2 implements BillingManager.BillingUpdatesListener {

        /**
         * Created only by the CatMemoConfig_5x2_v3 constructor, so mActivity_5x2 is set whenever
         * this listener exists.
         */
        private UpdateListener_5x2() {}

        @Override
        public void onBillingClientSetupFinished() {
            // Tells the 5x2 screen that billing setup is done.
            mActivity_5x2.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Writes to the 5x2 screen's store, which the check methods read first when that
            // screen is set.
            SharedPreferences settings = mActivity_5x2.getSharedPreferences("PREF_SETTINGS", 0);
            SharedPreferences.Editor editor = settings.edit();
            // Each committed product is encrypted with a new salt, so re-delivering the same
            // purchase rewrites the key with different text but the same meaning.
            for (Purchase p : purchases) {
                // Thirteen known SKUs: the ads product, eleven tabs and four front tabs. Anything
                // else is ignored.
                switch (p.getSku()) {
                    case "ads":
                        // Purchases that are not in the PURCHASED state do not change stored
                        // ownership.
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isPremiumPurchased", encrypt("You are Premium!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab1Purchased", encrypt("You are Tab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab2Purchased", encrypt("You are Tab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab3Purchased", encrypt("You are Tab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab4Purchased", encrypt("You are Tab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab5":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab5Purchased", encrypt("You are Tab5!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab6":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab6Purchased", encrypt("You are Tab6!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab7":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab7Purchased", encrypt("You are Tab7!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab8":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab8Purchased", encrypt("You are Tab8!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab9":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab9Purchased", encrypt("You are Tab9!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab10":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab10Purchased", encrypt("You are Tab10!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab11":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab11Purchased", encrypt("You are Tab11!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab1Purchased", encrypt("You are FrontTab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab2Purchased", encrypt("You are FrontTab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab3Purchased", encrypt("You are FrontTab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab4Purchased", encrypt("You are FrontTab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                }
            }
            // A single refresh follows all the writes, even when no SKU matched.
            mActivity_5x2.showRefreshedUi();
        }
    }

    /**
     * Listener for the CatMemoConfig_v3 screen, which is held as mActivity_4x1, with the same
     * handling of SKUs and purchase states as the other listeners.
     */
    class UpdateListener_4x1 implements BillingManager.BillingUpdatesListener {

        /**
         * Only the CatMemoConfig_v3 constructor creates this listener.
         */
        private UpdateListener_4x1() {}

        @Override
        public void onBillingClientSetupFinished() {
            // Setup completion goes to the CatMemoConfig_v3 screen.
            mActivity_4x1.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // The store belongs to the CatMemoConfig_v3 screen, which matches the store the check
            // methods select for this controller.
            SharedPreferences settings = mActivity_4x1.getSharedPreferences("PREF_SETTINGS", 0);
            SharedPreferences.Editor editor = settings.edit();
            // The loop order sets the order of the commits, but each product writes a separate
            // key, so the order does not change the end state.
            for (Purchase p : purchases) {
                switch (p.getSku()) {
                    case "ads":
                        // Ownership is written only for completed purchases.
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isPremiumPurchased", encrypt("You are Premium!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab1Purchased", encrypt("You are Tab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab2Purchased", encrypt("You are Tab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab3Purchased", encrypt("You are Tab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab4Purchased", encrypt("You are Tab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab5":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab5Purchased", encrypt("You are Tab5!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab6":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab6Purchased", encrypt("You are Tab6!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab7":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab7Purchased", encrypt("You are Tab7!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab8":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab8Purchased", encrypt("You are Tab8!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab9":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab9Purchased", encrypt("You are Tab9!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab10":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab10Purchased", encrypt("You are Tab10!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab11":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab11Purchased", encrypt("You are Tab11!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab1Purchased", encrypt("You are FrontTab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab2Purchased", encrypt("You are FrontTab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab3Purchased", encrypt("You are FrontTab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab4Purchased", encrypt("You are FrontTab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                }
            }
            // The CatMemoConfig_v3 screen redraws after every update, whether or not anything was
            // written.
            mActivity_4x1.showRefreshedUi();
        }
    }

    /**
     * Listener for the SlidingTabActivity, handling the same thirteen SKUs and writing to that
     * activity's preferences.
     */
    class UpdateListener_sliding implements BillingManager.BillingUpdatesListener {

        /**
         * Only the SlidingTabActivity constructor creates this listener.
         */
        private UpdateListener_sliding() {}

        @Override
        public void onBillingClientSetupFinished() {
            // Signals the sliding-tab activity that billing setup has finished.
            mActivity_sliding.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // The SlidingTabActivity's store, fourth in the check methods' lookup order and the
            // only one set for this controller.
            SharedPreferences settings = mActivity_sliding.getSharedPreferences("PREF_SETTINGS", 0);
            SharedPreferences.Editor editor = settings.edit();
            // Products are handled one at a time, with one commit per PURCHASED match.
            for (Purchase p : purchases) {
                switch (p.getSku()) {
                    case "ads":
                        // A purchase that has not completed does not create or remove the premium
                        // marker.
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isPremiumPurchased", encrypt("You are Premium!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab1Purchased", encrypt("You are Tab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab2Purchased", encrypt("You are Tab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab3Purchased", encrypt("You are Tab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab4Purchased", encrypt("You are Tab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab5":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab5Purchased", encrypt("You are Tab5!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab6":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab6Purchased", encrypt("You are Tab6!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab7":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab7Purchased", encrypt("You are Tab7!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab8":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab8Purchased", encrypt("You are Tab8!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab9":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab9Purchased", encrypt("You are Tab9!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab10":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab10Purchased", encrypt("You are Tab10!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab11":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab11Purchased", encrypt("You are Tab11!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab1Purchased", encrypt("You are FrontTab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab2Purchased", encrypt("You are FrontTab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab3Purchased", encrypt("You are FrontTab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab4Purchased", encrypt("You are FrontTab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                }
            }
            // The sliding-tab activity redraws once, after all matching purchases are committed.
            mActivity_sliding.showRefreshedUi();
        }
    }

    /**
     * Listener for the HelpPage. It uses the same writes as the other listeners, and its store is
     * the one the check methods reach through their final else branch.
     */
    class UpdateListener_help implements BillingManager.BillingUpdatesListener {

        /**
         * Created only by the HelpPage constructor.
         */
        private UpdateListener_help() {}

        @Override
        public void onBillingClientSetupFinished() {
            // Billing setup completion is forwarded to the help page.
            mActivity_help.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // The help page's store. The check methods fall back to it because every other screen
            // field is null for this controller.
            SharedPreferences settings = mActivity_help.getSharedPreferences("PREF_SETTINGS", 0);
            SharedPreferences.Editor editor = settings.edit();
            // Each matched PURCHASED item is encrypted and committed on its own.
            for (Purchase p : purchases) {
                switch (p.getSku()) {
                    case "ads":
                        // Only a completed "ads" purchase stores the phrase that makes
                        // isPremiumPurchased return 1.
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isPremiumPurchased", encrypt("You are Premium!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab1Purchased", encrypt("You are Tab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab2Purchased", encrypt("You are Tab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab3Purchased", encrypt("You are Tab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab4Purchased", encrypt("You are Tab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab5":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab5Purchased", encrypt("You are Tab5!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab6":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab6Purchased", encrypt("You are Tab6!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab7":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab7Purchased", encrypt("You are Tab7!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab8":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab8Purchased", encrypt("You are Tab8!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab9":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab9Purchased", encrypt("You are Tab9!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab10":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab10Purchased", encrypt("You are Tab10!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "tab11":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isTab11Purchased", encrypt("You are Tab11!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab1":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab1Purchased", encrypt("You are FrontTab1!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab2":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab2Purchased", encrypt("You are FrontTab2!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab3":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab3Purchased", encrypt("You are FrontTab3!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                    case "fronttab4":
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            editor.putString("isFrontTab4Purchased", encrypt("You are FrontTab4!", "thisispassword"));
                            editor.commit();
                        }
                        break;
                }
            }
            // The help page refreshes after the loop, once per update.
            mActivity_help.showRefreshedUi();
        }
    }
}

package com.fenvabex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.fenvabex.libiitestserver.IGameTestAidlInterface;

import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Stand-in for the QA test app com.fenvabex.libiitestserver and its AIDL service (action com.fenvabex.game.test),
 * which FenvabexGameTestServer.connect binds at start. The test app's RSA private key is not in the tree and none is
 * made for the game's embedded public key: this service signs with a key of its own (MD5withRSA, made here), so the
 * game's signature check fails and the link stays "not connected" whatever the service asks for.
 */
public final class GameTestService extends IGameTestAidlInterface.Stub {

    private final KeyPair key;

    private GameTestService() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        key = generator.generateKeyPair();
    }

    /** Makes the service bindable through Robolectric, as the installed test app would be. */
    public static void install() throws Exception {
        Intent intent = new Intent("com.fenvabex.game.test").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage("com.fenvabex.libiitestserver");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.fenvabex.libiitestserver", GameTestService.class.getName()), new GameTestService());
    }

    @Override
    public boolean enableAdmobTestId() {
        return true; // the QA app asks for Google's test ad units
    }

    @Override
    public boolean enableAdIdsDialog() {
        return true;
    }

    @Override
    public boolean enableHuaweiIapTest() {
        return false;
    }

    @Override
    public String getHuaweiAmount() {
        return "0";
    }

    @Override
    public String getSign(String content) {
        try {
            Signature signature = Signature.getInstance("MD5WithRSA");
            signature.initSign(key.getPrivate());
            signature.update(content.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}

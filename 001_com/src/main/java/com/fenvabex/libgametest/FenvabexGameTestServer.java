/*
 * Binds to a separate test service app by explicit action and package, then checks it before using
 * it: on connection it sends a random challenge, asks the service to sign it, and verifies the
 * Base64 signature against an embedded RSA public key. Only a passing check sets the shared static
 * connected flag and calls onConnected; a rejected bind, a remote error or a failed check calls
 * onConnectFailed instead. The query methods read that flag and the stored binder proxy, so they
 * return false or null until a verified connection exists.
 */
package com.fenvabex.libgametest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.fenvabex.libiitestserver.IGameTestAidlInterface;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

public final class FenvabexGameTestServer {
    private static final String PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALzbrvFJQ5LVvid0rrsuh/3+/vt2+dktU5tqhto4XyMgwMPjE4WbDyd8PXVxLzv8xna7aJTYnqUKzrehT22rQmECAwEAAQ==";
    private static final String CONTENT = "Pending signature string.";

    /**
     * Replaced on each connect call and cleared by disConnect, so callbacks reach only the most
     * recent caller's listener.
     */
    private static ServiceConnectionListener connectionListener;
    /**
     * Set true only after a signature check passes; every query method checks it before touching
     * the binder proxy.
     */
    private static boolean connected = false;

    public static boolean isConnected() {
        return connected;
    }

    private static IGameTestAidlInterface gameTestAidlInterface;

    public static void connect(Activity activity) {
        connect(activity, null);
    }

    /**
     * Binding is asynchronous: a true result from bindService only means the request was accepted,
     * and the outcome arrives later through CONNECTION. A false result or an exception from
     * bindService reports failure at once, and with a null listener nothing is reported.
     */
    public static void connect(Activity activity, ServiceConnectionListener serviceConnectionListener) {
        connectionListener = serviceConnectionListener;
        Intent intent = new Intent();
        intent.addCategory("android.intent.category.DEFAULT");
        String action = "com.fenvabex.game.test";
        intent.setAction(action);
        String testPackage = "com.fenvabex.libiitestserver";
        intent.setPackage(testPackage);
        try {
            if (!activity.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE) && connectionListener != null) {
                connectionListener.onConnectFailed(); // no test app
            }
        }
        catch (Exception e){
            Log.w("game-test", "connect test server failed.");
            if (connectionListener != null) {
                connectionListener.onConnectFailed();
            }
        }

    }

    /**
     * State is cleared before unbinding, so any later callback finds no listener. unbindService
     * must get the same CONNECTION object that connect bound, and throws IllegalArgumentException
     * if it was never bound.
     */
    public static void disConnect(Activity activity) {
        connectionListener = null;
        gameTestAidlInterface = null;
        connected = false;
        activity.unbindService(CONNECTION);
    }

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gameTestAidlInterface = IGameTestAidlInterface.Stub.asInterface(service);
            try {
                String content = CONTENT + " " + UUID.randomUUID(); // a new challenge each time: no signature can be replayed
                String sign = gameTestAidlInterface.getSign(content);
                // A false result leaves the query methods disabled and falls through to the
                // failure callback below.
                connected = verifySign(content, sign);
                if (connected) {
                    Log.d("game-test", "connect success. sign verify success. ");
                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                    return;
                }
                else{
                    Log.w("game-test", "connect failed. sign verify failed. ");
                }
            } catch (RemoteException e) {
                // A remote failure also falls through to the shared failure callback below.
                e.printStackTrace();
            }
            if (connectionListener != null) {
                connectionListener.onConnectFailed();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; queries return their defaults until a new connection
            // passes the signature check again.
            connected = false;
        }
    };

    /**
     * The signature is checked over the challenge's bytes with MD5withRSA. getBytes uses the
     * platform default charset, so the signer must encode the challenge the same way. Any checked
     * crypto exception is printed and yields false.
     */
    private static boolean verifySign(String content, String sign) {
        byte[] decodePublicKey = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(decodePublicKey);
        KeyFactory factory;
        try {
            factory = KeyFactory.getInstance("RSA");
            PublicKey key = factory.generatePublic(encodedKeySpec);
            Signature signature = Signature.getInstance("MD5WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes());
            return signature.verify(Base64.decode(sign, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Deprecated
    public static boolean isAdmobTest() {
        // Makes the same remote call as enableAdmobTestId.
        if (connected) {
            try {
                return gameTestAidlInterface.enableAdmobTestId();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return false;
    }

    public static boolean enableAdmobTestId() {
        if (connected) {
            try {
                return gameTestAidlInterface.enableAdmobTestId();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return false;
    }

    public static boolean enableAdIdsDialog() {
        if (connected) {
            try {
                return gameTestAidlInterface.enableAdIdsDialog();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return false;
    }

    public static boolean enableHuaweiIapTest() {
        if (connected) {
            try {
                return gameTestAidlInterface.enableHuaweiIapTest();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return false;
    }

    /**
     * Returns null when not connected or when the remote call fails, so callers must handle null
     * as well as a real value.
     */
    public static String getHuaweiIAPTestAmount() {
        if (connected) {
            try {
                return gameTestAidlInterface.getHuaweiAmount();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return null;
    }

}

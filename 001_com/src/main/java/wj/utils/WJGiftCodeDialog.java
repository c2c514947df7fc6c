/*
 * Dialog where the player enters a gift code. The input view reports completion, which enables OK.
 * OK passes the entered code to WJUtils.onGiftCodeSuccess and then closes the dialog, while Cancel
 * only closes it.
 */
package wj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import wj.utils.base.R;

/**
 * 礼包码对话框: 礼包码输入完整后确认按钮(4001)才可用, 确认后把礼包码交给游戏 (WJUtils.onGiftCodeSuccess)
 */
public class WJGiftCodeDialog extends Dialog {
    /**
     * The id that setButtonEnabled acts on. The input view gets the dialog through
     * setParentDialog.
     */
    static final int BUTTON_OK = 4001;
    private WJGiftCode giftCode;

    public static void show(Activity activity) {
        new WJGiftCodeDialog(activity).show();
    }

    private WJGiftCodeDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wjgiftcode_layout);
        giftCode = findViewById(R.id.giftCodeInput);
        giftCode.setParentDialog(this);
        giftCode.setOnCompleteListener(input -> setButtonEnabled(BUTTON_OK, true));
        findViewById(R.id.btnGiftCodeCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnGiftCodeOk).setOnClickListener(v -> {
            WJUtils.onGiftCodeSuccess(giftCode.getInput());
            dismiss();
        });
    }

    /**
     * Ids other than BUTTON_OK are ignored.
     */
    public void setButtonEnabled(int id, boolean enabled) {
        if (id == BUTTON_OK) {
            findViewById(R.id.btnGiftCodeOk).setEnabled(enabled);
        }
    }
}

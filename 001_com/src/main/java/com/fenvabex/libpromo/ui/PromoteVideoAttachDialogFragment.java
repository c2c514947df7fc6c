/*
 * Shows a non-cancelable promotional dialog over its host activity, with a two-column grid of
 * recommended apps, a more-games image and an opt-out checkbox. The caller must hand over data
 * through setAdData before the view is built, or the dialog dismisses itself and finishes the
 * activity. The orientation read in onCreate later picks the window animation in onActivityCreated
 * and the window size and gravity in onStart. The window starts unfocusable until setFocusable
 * clears that flag. Closing by button or back key dismisses the dialog, finishes the activity,
 * reports the checkbox state and tracks an opt-out when checked.
 */
package com.fenvabex.libpromo.ui;

import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.Constants;
import com.fenvabex.libpromo.PromoteMoreGameAd;
import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.PromoteVideoAttachData;
import com.fenvabex.libpromo.tracker.PromoteMoreGameEntryTrackerCreator;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.ui.adapter.PromoGuessLoveAdapter;
import com.fenvabex.libpromo.ui.transform.RoundBitmapTransform;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.utils.ActivityUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PromoteVideoAttachDialogFragment extends DialogFragment {

  private static final String KEY = "data";

  /**
   * Set once in onCreate; it drives the adapter layout, the window animation and the window size
   * and gravity.
   */
  private boolean mIsLandscape = false;
  private TextView closeButton;
  private ImageView imgMoreGame;
  private RecyclerView recyclerGuessLove;
  private ImageView checkBox;
  private LinearLayout llCheck;
  /**
   * Must be set through setAdData before onViewCreated runs, otherwise the dialog closes as soon
   * as its view is built.
   */
  private PromoteVideoAttachData mAdData;
  private PromoGuessLoveAdapter adapter;
  /**
   * Backing list shared with the adapter; it is filled after the adapter is attached and then
   * notified, so click positions index it directly.
   */
  private List<PromoteVideoAttachData.TableDataBean> mDatas;
  private onDismissLisenter dismissLisenter;
  private final int GRID_NUM = 2;
  /**
   * Minimum gap in milliseconds between accepted back-key presses; presses closer than this to the
   * last accepted one are ignored.
   */
  private long clickInterval = 600;
  private long lastClickTime;

  public PromoteVideoAttachDialogFragment() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mIsLandscape = ActivityUtils.getScreenOrientation(getActivity())
        == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle bundle) {
    // Done in onCreateView because a window feature has to be requested before the dialog's
    // content is set.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return inflater.inflate(R.layout.promo_video_attach_ad, null, false);
  }

  /**
   * Clears the FLAG_NOT_FOCUSABLE set in onViewCreated after animDuration plus 50 ms, e.g. 300
   * gives 350 ms; the null check covers a dialog already gone by then. The Handler binds to the
   * calling thread's looper, so call this on the main thread.
   */
  public void setFocusable(int animDuration) {
    new Handler().postDelayed(() -> {
      if (getDialog() != null) {
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      }
    }, 50 + animDuration);
  }

  public void setDismissLisenter(onDismissLisenter lisenter) {
    dismissLisenter = lisenter;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d("PromoteAd", "onViewCreated");
    // Counted on every view build, including the case where missing data closes the dialog at
    // once.
    Constants.adShowTime++;
    getDialog().setCanceledOnTouchOutside(false);
    // While this flag is set the window takes no key focus, so the back-key listener below only
    // sees keys after setFocusable clears it.
    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    // Returning true consumes both the down and up events of a back press, so onBackKeyClicked can
    // run twice per press; its throttle lets only the first one close.
    getDialog().setOnKeyListener((dialog, keyCode, event) -> {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        this.onBackKeyClicked();
        return true;
      }
      return false;
    });

    mDatas = new ArrayList<>();
    recyclerGuessLove = view.findViewById(R.id.recycler);
    checkBox = view.findViewById(R.id.img_checkbox);
    llCheck = view.findViewById(R.id.ll_check);
    // The tag holds the checked state as a Boolean; the close handler casts it, so it must be set
    // before any click can happen.
    checkBox.setTag(false);
    checkBox.setImageResource(R.drawable.promo_gyl_checkbox_unchecked);
    llCheck.setOnClickListener(v -> {
      boolean ischecked = (boolean) checkBox.getTag();
      if (ischecked) {
        checkBox.setImageResource(R.drawable.promo_gyl_checkbox_unchecked);
      } else {
        checkBox.setImageResource(R.drawable.promo_gyl_checkbox_checked);
      }
      checkBox.setTag(!ischecked);
    });

    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), GRID_NUM);
    recyclerGuessLove.setLayoutManager(gridLayoutManager);
    closeButton = view.findViewById(R.id.btn_back_game);
    // Dismisses, finishes the activity, then passes the checkbox state to the listener and tracks
    // an opt-out only when it is checked.
    closeButton.setOnClickListener((v) -> {
          dismissAllowingStateLoss();
          getActivity().finish();
          if (dismissLisenter != null) {
            dismissLisenter.onDismiss((boolean) checkBox.getTag(), v);
          }
          if ((boolean) checkBox.getTag()) {
            PromoteTracker.trackVideoAttachEntry().accomShieldOrder().start();
          }
        }
    );

    adapter = new PromoGuessLoveAdapter(mDatas, mIsLandscape);
    recyclerGuessLove.setAdapter(adapter);
    // The position indexes mDatas, the same list the adapter displays.
    adapter.setOnPlayForFunClickLisenter((view1, position) -> {
      PromoteVideoAttachData.TableDataBean item = mDatas.get(position);
      PromoteUtils.openUrl(item.getAppLink(), item.getLinkType());
    });

    // The close and checkbox listeners are already attached; with no data the dialog closes
    // without calling the dismiss listener, and the return skips all loading and tracking.
    if (mAdData == null) {
      dismissAllowingStateLoss();
      getActivity().finish();
      return;
    }
    imgMoreGame = view.findViewById(R.id.img_moregame);
    imgMoreGame.setOnClickListener((v) -> {
      PromoteMoreGameAd.getInstance().show();
      if (mAdData != null) {
        PromoteTracker.trackMoreGameEntry().click()
            .entry(PromoteMoreGameEntryTrackerCreator.ENTRY_INTER_ATTACH)
            .extra(mAdData.getMoreGamePic().getName())
            .start();
      }
    });
    // INVISIBLE rather than GONE, so the checkbox row keeps its space in the layout.
    llCheck.setVisibility(mAdData.isIfShowReNotPop() ? View.VISIBLE : View.INVISIBLE);
    // The image load and the show event happen only for a non-empty URL, while the click listener
    // above is attached regardless.
    if (!TextUtils.isEmpty(mAdData.getMoreGamePic().getUrl())) {
      Picasso.get()
          .load(mAdData.getMoreGamePic().getUrl())
          .transform(new RoundBitmapTransform(getResources().getDimension(R.dimen.qb_px_20)))
          .into(imgMoreGame);
      PromoteTracker.trackMoreGameEntry().show()
          .entry(PromoteMoreGameEntryTrackerCreator.ENTRY_INTER_ATTACH)
          .extra(mAdData.getMoreGamePic().getName())
          .start();
    }

    // With null or empty table data the grid stays empty and neither item nor page show events are
    // sent.
    if (mAdData.getTableData() == null || mAdData.getTableData().isEmpty()) {
      return;
    }
    mDatas.addAll(mAdData.getTableData());
    adapter.notifyDataSetChanged();
    // One show event per item, carrying its index and app id, followed by a single page-show
    // event.
    for (int i = 0; i < mAdData.getTableData().size(); i++) {
      PromoteTracker.trackVideoAttachEntry()
          .extra(i, mAdData.getTableData().get(i).getAppId()).show().start();
    }
    PromoteTracker.trackVideoAttachEntry().pageShow().start();
  }

  @Override
  public boolean isCancelable() {
    return false;
  }

  private void onBackKeyClicked() {
    // A press is accepted only when the last accepted one is more than clickInterval old: last at
    // 1000 ms, a press at 1500 gives 1000 < 900, rejected; at 1700 gives 1000 < 1100, accepted.
    // lastClickTime starts at 0, so the first press passes.
    if (lastClickTime < System.currentTimeMillis() - clickInterval) {
      lastClickTime = System.currentTimeMillis();
      if (closeButton != null) {
        // Reuses the close button's handler; closeButton is null until the view has been created.
        closeButton.performClick();
      }
    }
  }

  public void setAdData(PromoteVideoAttachData adData) {
    this.mAdData = adData;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Window window = getDialog().getWindow();
    if (window != null) {
      if (mIsLandscape) {
        window.getAttributes().windowAnimations = R.style.dialog_left_in_out_anim;
      } else {
        window.getAttributes().windowAnimations = R.style.dialog_top_in_out_anim;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    PromoteUtils.hideWindowNavigationBar(getDialog().getWindow());
  }

  @Override
  public void onStart() {
    super.onStart();
    //设置dialog宽度和高度
    Window window = getDialog().getWindow();
    // The transparent drawable replaces the default dialog background behind the layout.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    WindowManager.LayoutParams params = window.getAttributes();
    // Landscape gives a fixed-width full-height panel on the right; portrait gives a full-width
    // strip at the top that wraps its content.
    if (mIsLandscape) {
      params.width = (int) getResources().getDimension(R.dimen.qb_px_295);
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      params.gravity = Gravity.RIGHT;
    } else {
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      params.gravity = Gravity.TOP;
    }
    window.setAttributes(params);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("PromoteAd", "onDestroy");
  }

  /**
   * Receives whether the checkbox was checked at close time and the clicked close button.
   */
  public  interface onDismissLisenter {
    void onDismiss(boolean isCheckAd, View view);
  }
}

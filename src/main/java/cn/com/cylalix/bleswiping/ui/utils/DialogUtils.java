/*
 * Builds and returns configured but unshown Android dialogs: loading spinners, share and sign-in
 * cards, confirm/cancel notices, a weekday picker, and update and firmware prompts. Every builder
 * inflates a layout, finds its views, fills in text and attaches click listeners, then hands the
 * dialog back so the caller decides when to call show() and when to dismiss. Several builders
 * write the static loadingDialog field instead of a local variable, so they share one slot: a
 * later call overwrites the reference held by an earlier one. Views are found either through
 * generated R.id constants or by name through getIdentifier, so the layouts must define views
 * under those exact names.
 */
package cn.com.cylalix.bleswiping.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

/**
 * Static-only helper: every member is static and the private constructor below blocks
 * instantiation.
 */
public final class DialogUtils {
    /**
     * Log tag passed to LogUtil.e by the builders' failure branches.
     */
    private static final String TAG = "DialogUtils";

    /**
     * Kept private and empty so the class can only be used through its static builders.
     */
    private DialogUtils() {

    }

    /**
     * Shared slot written by showLoadingDialog1, both showAnimationDialog overloads,
     * getNoticeDialog, getNoticeDialog1 and showNumDialog; each overwrites it, and getNoticeDialog
     * and getNoticeDialog1 first cancel whatever it holds. Callers that need to close a loading
     * dialog later can reach it here, but only until the next of those calls replaces it.
     */
    public static Dialog loadingDialog = null;
    private static boolean checked = true;

    /**
     * Loading dialog whose spinner animation comes from the ImageView's own drawable (its src in
     * progress_dialog_layout); tip is a string resource id, not literal text.
     */
    public static Dialog showLoadingDialog1(Context context, int tip) {
        // Assigned to the shared static field, not a local, so any dialog this field held before
        // is no longer referenced from here.
        loadingDialog = new Dialog(context, R.style.loadingDialog);

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // The content view must be set before any findViewById call, otherwise the lookups
            // below have no views to search.
            loadingDialog.setContentView(R.layout.progress_dialog_layout);
            final ImageView loadingImage = (ImageView) loadingDialog
                    .findViewById(R.id.loadingImg);
            // Looked up by name at runtime through the package's resources, so the layout must
            // contain a view whose id is named msgTV.
            TextView msgTV = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("msgTV", "id",
                            context.getPackageName()));

            // tip goes to the int overload of setText, which treats it as a string resource id and
            // loads that text.
            msgTV.setText(tip);

            // The cast requires loadingImg's src drawable to be an AnimationDrawable; a plain
            // bitmap there makes this line throw ClassCastException. start() begins the frame loop
            // before the dialog is shown.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
                    .getDrawable();
            animationDrawable.start();
            // With cancelable off, the back key cannot close it; the caller must dismiss it,
            // usually through loadingDialog.
            loadingDialog.setCancelable(false);

            return loadingDialog;
        }
    }

    // 分享dialog
    public static Dialog showShareDiaolog(Context context, int step, int rank, OnClickListener listener) {
        // Local variable that hides the static field, so building a share dialog never touches the
        // shared slot. The four share views get the caller's listener, which must tell them apart
        // by the clicked View; only the close view is handled here.
        Dialog loadingDialog = new Dialog(context, R.style.normalDialog);

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            loadingDialog.setContentView(R.layout.dlg_share);
            TextView stepTv = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("stepTv", "id",
                            context.getPackageName()));
            TextView rankTv = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("shareRankTv", "id",
                            context.getPackageName()));
            TextView noticeTv = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("shareNoticeTv", "id",
                            context.getPackageName()));
            // step is appended to the Chinese text around it, so 3500 shows as 走了3500步.
            stepTv.setText("走了" + step + "步");
            // Appending "" turns the int into a String; passing rank straight to setText would
            // pick the resource-id overload and look up a string resource numbered rank.
            rankTv.setText(rank + "");
            // 1000 steps is the cutoff for the praise text: step 999 gets the second message, step
            // 1000 or more the first.
            if (step >= 1000) {
                noticeTv.setText("啦！一定是男神级别");
            } else {
                noticeTv.setText("啦！请多多运动哦");
            }
            // Final copy so the anonymous close listener can capture this dialog instance rather
            // than anything in the static field.
            final Dialog dialogRef = loadingDialog;

            View closeView = loadingDialog.findViewById(context.getResources()
                    .getIdentifier("closeView", "id",
                            context.getPackageName()));

            View shareqqView = loadingDialog.findViewById(context.getResources()
                    .getIdentifier("shareQQView", "id",
                            context.getPackageName()));
            View shareWxView = loadingDialog.findViewById(context.getResources()
                    .getIdentifier("shareWxView", "id",
                            context.getPackageName()));
            View shareWxfcView = loadingDialog.findViewById(context.getResources()
                    .getIdentifier("shareWxfcView", "id",
                            context.getPackageName()));
            View shareQzoneView = loadingDialog.findViewById(context.getResources()
                    .getIdentifier("shareQzoneView", "id",
                            context.getPackageName()));


            // The same listener object is set on all four share targets; it is not wrapped, so
            // these clicks do not dismiss the dialog unless the listener does it.
            shareqqView.setOnClickListener(listener);
            shareWxView.setOnClickListener(listener);
            shareWxfcView.setOnClickListener(listener);
            shareQzoneView.setOnClickListener(listener);

            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });

            // Back key disabled; only closeView or the caller's listener closes the dialog.
            loadingDialog.setCancelable(false);

            return loadingDialog;
        }
    }
    // 签到dialog
    public static Dialog showSignInDiaolog(Context context, int point, int days) {
        // Sign-in card built in a local dialog: fills in days and points, and its only control,
        // okBtn, dismisses this instance.
        Dialog loadingDialog = new Dialog(context, R.style.normalDialog);

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            loadingDialog.setContentView(R.layout.dlg_signin);
            TextView daysTv = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("daysTv", "id",
                            context.getPackageName()));
            TextView pointTv = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("pointTv", "id",
                            context.getPackageName()));
            // Both ints are turned into Strings first so setText shows the number itself rather
            // than resolving it as a resource id.
            daysTv.setText(days + "");
            pointTv.setText(point + "");

            final Dialog dialogRef = loadingDialog;

            // Looked up under the name okBtn and treated as a plain View, so any view type with
            // that id works as the close control.
            View closeView = loadingDialog.findViewById(context.getResources()
                    .getIdentifier("okBtn", "id",
                            context.getPackageName()));

            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });

            loadingDialog.setCancelable(false);

            return loadingDialog;
        }
    }

    /**
     * Like showLoadingDialog1, but the animation is set as the image's background from
     * pull_loading instead of being read from its src; tipId is a string resource id.
     */
    public static Dialog showAnimationDialog(Context context, int tipId) {
        loadingDialog = new Dialog(context, R.style.loadingDialog);

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            loadingDialog.setContentView(R.layout.progress_dialog_layout);
            final ImageView loadingImage = (ImageView) loadingDialog
                    .findViewById(context.getResources().getIdentifier(
                            "loadingImg", "id", context.getPackageName()));

            TextView view = (TextView) loadingDialog.findViewById(context.getResources().getIdentifier(
                    "msgTV", "id", context.getPackageName()));
            // Int overload of setText: tipId is resolved as a string resource, not printed as a
            // number.
            view.setText(tipId);

            // Setting the background here replaces whatever background the layout gave loadingImg,
            // so the getBackground cast below depends on pull_loading being an animation-list
            // drawable.
            loadingImage.setBackgroundResource(R.drawable.pull_loading);

            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
                    .getBackground();
            animationDrawable.start();
            loadingDialog.setCancelable(false);

            return loadingDialog;
        }
    }

    /**
     * Same as the int overload except the message is literal text; it also stores the dialog in
     * the shared static field.
     */
    public static Dialog showAnimationDialog(Context context, String msg) {
        loadingDialog = new Dialog(context, R.style.loadingDialog);

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            loadingDialog.setContentView(R.layout.progress_dialog_layout);
            final ImageView loadingImage = (ImageView) loadingDialog
                    .findViewById(context.getResources().getIdentifier(
                            "loadingImg", "id", context.getPackageName()));

            TextView msgTV = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("msgTV", "id",
                            context.getPackageName()));

            // String overload of setText, so msg is shown as given; null shows an empty view.
            msgTV.setText(msg);

            loadingImage.setBackgroundResource(R.drawable.pull_loading);

            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
                    .getBackground();
            animationDrawable.start();
            loadingDialog.setCancelable(false);

            return loadingDialog;
        }
    }

    // 警告dialog
    public static Dialog getNoticeDialog(Context context, String message, String confirmTxt,
                                         String cancelTxt, OnClickListener confirmListener, OnClickListener cancelListener) {
        // Cancels any dialog still held in the shared field before replacing it, so at most one
        // dialog from this slot stays up when this path is used; the cancelled one may be a
        // loading dialog from another builder.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        // The style is resolved by name through getIdentifier rather than R.style, yet it names
        // the same normalDialog style the other builders use.
        loadingDialog = new Dialog(context, context.getResources()
                .getIdentifier("normalDialog", "style",
                        context.getPackageName()));

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            loadingDialog.setContentView(context.getResources().getIdentifier(
                    "dialog_info_notice", "layout", context.getPackageName()));
            TextView msgTxt = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_dialog_msg", "id",
                            context.getPackageName()));
            msgTxt.setText(message);
            TextView confirmBtn = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_nfc_confirm", "id",
                            context.getPackageName()));
            TextView cancelBtn = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_nfc_cancel", "id",
                            context.getPackageName()));
            confirmBtn.setText(confirmTxt);
            confirmBtn.setTextColor(context.getResources().getColor(com.androidcat.utilities.R.color.red_one));
            // A null listener falls back to dismissing. Otherwise the caller's listener replaces
            // dismissal entirely and must close the dialog itself if it should close.
            if (confirmListener != null) {
                confirmBtn.setOnClickListener(confirmListener);
            } else {
                // The fallback reads the static field when clicked, so it dismisses whichever
                // dialog that field holds at that moment. If another builder has since replaced
                // the field, that newer dialog is the one closed.
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                    }
                });
            }
            cancelBtn.setText(cancelTxt);
            cancelBtn.setTextColor(context.getResources().getColor(com.androidcat.utilities.R.color.gray));
            if (cancelListener != null) {
                cancelBtn.setOnClickListener(cancelListener);
            } else {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                    }
                });
            }

            // Cancel text is gray and confirm text is red. No setCancelable call is made, so the
            // back key keeps Dialog's default behaviour.
            return loadingDialog;
        }
    }

    // 获得确认提示的dialog
    public static Dialog getConfirmNoticeDialog(Context context, String message) {

        // Local dialog with one acknowledge button. It reuses the dialog_info_notice layout and
        // hides the cancel button, so it never touches the shared slot.
        Dialog loadingDialog = new Dialog(context, context.getResources()
                .getIdentifier("normalDialog", "style",
                        context.getPackageName()));

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            loadingDialog.setContentView(context.getResources().getIdentifier(
                    "dialog_info_notice", "layout", context.getPackageName()));
            TextView msgTxt = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_dialog_msg", "id",
                            context.getPackageName()));
            msgTxt.setText(message);
            TextView confirmBtn = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_nfc_confirm", "id",
                            context.getPackageName()));
            TextView cancelBtn = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_nfc_cancel", "id",
                            context.getPackageName()));
            confirmBtn.setText("知道了");
            confirmBtn.setTextColor(context.getResources().getColor(com.androidcat.utilities.R.color.text_black));
            // Captured copy lets the confirm listener dismiss exactly this instance, unlike the
            // static-field fallbacks in getNoticeDialog.
            final Dialog dialogRef = loadingDialog;

            confirmBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });

            // GONE rather than INVISIBLE, so the hidden cancel button also gives up its layout
            // space.
            cancelBtn.setVisibility(View.GONE);
            return loadingDialog;
        }
    }

    // 获得提示信息dialog
    public static Dialog getNoticeDialog1(Context context, SpannableStringBuilder message, String confirmTxt,
                                          OnClickListener confirmListener) {
        // Same cancel-then-replace step on the shared field as getNoticeDialog; this variant takes
        // styled text and has only a confirm button.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        loadingDialog = new Dialog(context, context.getResources()
                .getIdentifier("normalDialog", "style",
                        context.getPackageName()));

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // Uses the dialog_info_notice1 layout, which must still define tv_dialog_msg and
            // tv_nfc_confirm because both are looked up by name.
            loadingDialog.setContentView(context.getResources().getIdentifier(
                    "dialog_info_notice1", "layout", context.getPackageName()));
            TextView msgTxt = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_dialog_msg", "id",
                            context.getPackageName()));
            // Passing the SpannableStringBuilder keeps any colour or other spans the caller set on
            // the message.
            msgTxt.setText(message);
            TextView confirmBtn = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_nfc_confirm", "id",
                            context.getPackageName()));
            confirmBtn.setText(confirmTxt);
            if (confirmListener != null) {
                confirmBtn.setOnClickListener(confirmListener);
            } else {
                // Like getNoticeDialog's fallback, this reads the static field when clicked, not
                // the dialog built in this call.
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                    }
                });
            }
            return loadingDialog;
        }
    }

    // 获得提示信息dialog,可传递null值使按钮不显示
    public static Dialog getNoticeDialog2(Context context, String message, String confirmTxt,
                                          String cancelTxt, OnClickListener confirmListener, OnClickListener cancelListener) {

        // Local dialog on the dialog_nfc_notice layout. A null listener removes its button
        // outright, and the matching text argument is then ignored.
        Dialog loadingDialog = new Dialog(context, context.getResources()
                .getIdentifier("normalDialog", "style",
                        context.getPackageName()));

        if (loadingDialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            loadingDialog.setContentView(context.getResources().getIdentifier(
                    "dialog_nfc_notice", "layout", context.getPackageName()));
            TextView msgTxt = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_dialog_msg", "id",
                            context.getPackageName()));
            msgTxt.setText(message);
            TextView confirmBtn = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_nfc_confirm", "id",
                            context.getPackageName()));
            TextView cancelBtn = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_nfc_cancel", "id",
                            context.getPackageName()));
            // Visibility depends on the listener, not the text: a non-null listener with null text
            // shows a button whose text is set to null.
            if (confirmListener != null) {
                confirmBtn.setText(confirmTxt);
                confirmBtn.setOnClickListener(confirmListener);
            } else {
                confirmBtn.setVisibility(View.GONE);
            }
            // Same rule for cancel. If both listeners are null, no button is left, and since
            // cancelable is not changed only the back key or the caller can close it.
            if (cancelListener != null) {
                cancelBtn.setText(cancelTxt);
                cancelBtn.setOnClickListener(cancelListener);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }

            return loadingDialog;
        }
    }




    /**
     * Notice whose message has one red-coloured range [start, end), plus a close control that
     * always dismisses. Confirm is always shown, and cancel and its divider line appear only when
     * cancelTxt is non-null.
     */
    public static Dialog getLowNoticeDialog(Context context, String message, int start, int end, String confirmTxt,
                                            OnClickListener confirmListener, String cancelTxt,
                                            OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            dialog.setContentView(R.layout.dialog_low_notice);
            // Touching outside does nothing; together with setCancelable(false) below, only the
            // close control or the listeners can end the dialog.
            dialog.setCanceledOnTouchOutside(false);
            RelativeLayout rl_close_btn = (RelativeLayout) dialog.findViewById(R.id.rl_close_btn);
            final Dialog dialogRef = dialog;
            rl_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            TextView tv_dialog_msg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
            // The builder copies message so a span can be attached; a null message makes this
            // constructor throw.
            SpannableStringBuilder style = new SpannableStringBuilder(message);
            // start and end are character offsets into message, with end exclusive. For "Battery
            // 5%" with start 8 and end 10, only "5%" turns red. Offsets outside the text or with
            // end before start make setSpan throw IndexOutOfBoundsException, and
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_dialog_msg.setText(style);
            TextView tv_nfc_confirm = (TextView) dialog.findViewById(R.id.tv_nfc_confirm);
            tv_nfc_confirm.setText(confirmTxt);
            tv_nfc_confirm.setOnClickListener(confirmListener);
            TextView tv_nfc_line = (TextView) dialog.findViewById(R.id.tv_nfc_line);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            // The cancel button and its divider line are shown or hidden together, keyed only on
            // cancelTxt; cancelListener is attached as given, even when null.
            if (cancelTxt != null) {
                tv_nfc_cancel.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setOnClickListener(cancelListener);
                tv_nfc_line.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setText(cancelTxt);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
                tv_nfc_line.setVisibility(View.GONE);
            }
            // Back key disabled as well, unlike the NFC notice variants below, which leave the
            // default in place.
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * Plain-text notice on dialog_unbind_notice. The close control is the view named tv_back, and
     * this layout has no divider line, so only the cancel button itself is toggled.
     */
    public static Dialog getNFCNoticeDialog(Context context, String message, String confirmTxt,
                                            OnClickListener confirmListener, String cancelTxt,
                                            OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // No setCancelable call here, so the back key still closes this dialog; only outside
            // touches are blocked.
            dialog.setContentView(R.layout.dialog_unbind_notice);
            dialog.setCanceledOnTouchOutside(false);
            // Held as a plain View, so tv_back can be any view type; any click on it dismisses
            // this instance.
            View rl_close_btn = dialog.findViewById(R.id.tv_back);
            final Dialog dialogRef = dialog;
            rl_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            TextView tv_dialog_msg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
            tv_dialog_msg.setText(message);
            TextView tv_nfc_confirm = (TextView) dialog.findViewById(R.id.tv_nfc_confirm);
            tv_nfc_confirm.setText(confirmTxt);
            tv_nfc_confirm.setOnClickListener(confirmListener);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            // cancelTxt alone decides whether cancel is shown; a null cancelListener leaves a
            // visible button that does nothing when clicked.
            if (cancelTxt != null) {
                tv_nfc_cancel.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setOnClickListener(cancelListener);
                tv_nfc_cancel.setText(cancelTxt);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
            }
            // confirmListener is attached without wrapping, so confirming closes the dialog only
            // if that listener dismisses it.
            return dialog;
        }
    }

    /**
     * Same flow as getLowNoticeDialog without the coloured span, on the dialog_info_notice layout,
     * and the back key still works because cancelable is not changed.
     */
    public static Dialog getNFCNoticeDialog1(Context context, String message, String confirmTxt,
                                             OnClickListener confirmListener, String cancelTxt,
                                             OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // This layout is also used by getNoticeDialog, so it must contain rl_close_btn and
            // tv_nfc_line for the R.id lookups below to succeed.
            dialog.setContentView(R.layout.dialog_info_notice);
            dialog.setCanceledOnTouchOutside(false);
            RelativeLayout rl_close_btn = (RelativeLayout) dialog.findViewById(R.id.rl_close_btn);
            final Dialog dialogRef = dialog;
            rl_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            TextView tv_dialog_msg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
            tv_dialog_msg.setText(message);
            TextView tv_nfc_confirm = (TextView) dialog.findViewById(R.id.tv_nfc_confirm);
            tv_nfc_confirm.setText(confirmTxt);
            tv_nfc_confirm.setOnClickListener(confirmListener);
            TextView tv_nfc_line = (TextView) dialog.findViewById(R.id.tv_nfc_line);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            // The divider line is toggled with the cancel button so a lone confirm button has no
            // stray separator beside it.
            if (cancelTxt != null) {
                tv_nfc_cancel.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setOnClickListener(cancelListener);
                tv_nfc_line.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setText(cancelTxt);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
                tv_nfc_line.setVisibility(View.GONE);
            }
            return dialog;
        }
    }

    /**
     * Same behaviour as getNFCNoticeDialog1; only the inflated layout differs.
     */
    public static Dialog getNFCNoticeDialog2(Context context, String message, String confirmTxt,
                                             OnClickListener confirmListener, String cancelTxt,
                                             OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // dialog_info_notice2 must define the same ids as dialog_info_notice (rl_close_btn,
            // tv_dialog_msg, tv_nfc_confirm, tv_nfc_line, tv_nfc_cancel).
            dialog.setContentView(R.layout.dialog_info_notice2);
            dialog.setCanceledOnTouchOutside(false);
            RelativeLayout rl_close_btn = (RelativeLayout) dialog.findViewById(R.id.rl_close_btn);
            final Dialog dialogRef = dialog;
            rl_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            TextView tv_dialog_msg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
            tv_dialog_msg.setText(message);
            TextView tv_nfc_confirm = (TextView) dialog.findViewById(R.id.tv_nfc_confirm);
            tv_nfc_confirm.setText(confirmTxt);
            tv_nfc_confirm.setOnClickListener(confirmListener);
            TextView tv_nfc_line = (TextView) dialog.findViewById(R.id.tv_nfc_line);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            if (cancelTxt != null) {
                tv_nfc_cancel.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setOnClickListener(cancelListener);
                tv_nfc_line.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setText(cancelTxt);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
                tv_nfc_line.setVisibility(View.GONE);
            }
            return dialog;
        }
    }

    /**
     * Notice with a title line; a null message hides the body. The close control always dismisses,
     * and cancel and its line follow cancelTxt as in the NFC variants.
     */
    public static Dialog getBindDialog(Context context, String title, String message, String confirmTxt,
                                       OnClickListener confirmListener, String cancelTxt,
                                       OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            dialog.setContentView(R.layout.dialog_bind_notice);
            dialog.setCanceledOnTouchOutside(false);
            RelativeLayout rl_close_btn = (RelativeLayout) dialog.findViewById(R.id.rl_close_btn);
            final Dialog dialogRef = dialog;
            rl_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            // title is set unconditionally, so a null title leaves an empty title view in place
            // rather than removing it.
            TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tv_dialog_title.setText(title);
            TextView tv_dialog_msg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
            // A null message collapses the body view with GONE so the title sits directly above
            // the buttons.
            if (message != null) {
                tv_dialog_msg.setText(message);
            } else {
                tv_dialog_msg.setVisibility(View.GONE);
            }
            TextView tv_nfc_confirm = (TextView) dialog.findViewById(R.id.tv_nfc_confirm);
            tv_nfc_confirm.setText(confirmTxt);
            tv_nfc_confirm.setOnClickListener(confirmListener);
            TextView tv_nfc_line = (TextView) dialog.findViewById(R.id.tv_nfc_line);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            if (cancelTxt != null) {
                tv_nfc_cancel.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setOnClickListener(cancelListener);
                tv_nfc_line.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setText(cancelTxt);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
                tv_nfc_line.setVisibility(View.GONE);
            }
            return dialog;
        }
    }

    /**
     * Bottom-anchored, full-width weekday picker. flag seeds the seven toggles with index 0 for
     * Monday through index 6 for Sunday. Tapping a day row flips its toggle, Cancel dismisses, and
     * Submit runs the caller's listener.
     */
    public static Dialog getAlarmDateDialog(Context context, boolean[] flag, OnClickListener clickListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // The window is configured before setContentView; gravity and the slide animation
            // style apply to this dialog's window only.
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.timepopwindow_anim_style);
            dialog.setContentView(R.layout.dialog_alarm_date);
            // The cast requires context to be an Activity; an application or service context
            // throws ClassCastException here.
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Width is the display's width in pixels, so the sheet spans the screen; the height is
            // not touched and stays whatever the style and layout give.
            lp.width = display.getWidth();
            dialogWindow.setAttributes(lp);
            final ToggleButton iv_Monday_choose = (ToggleButton) dialog.findViewById(R.id.iv_Monday_choose);
            final ToggleButton iv_Tuesday_choose = (ToggleButton) dialog.findViewById(R.id.iv_Tuesday_choose);
            final ToggleButton iv_Wednesday_choose = (ToggleButton) dialog.findViewById(R.id.iv_Wednesday_choose);
            final ToggleButton iv_Thursday_choose = (ToggleButton) dialog.findViewById(R.id.iv_Thursday_choose);
            final ToggleButton iv_Friday_choose = (ToggleButton) dialog.findViewById(R.id.iv_Friday_choose);
            final ToggleButton iv_Saturday_choose = (ToggleButton) dialog.findViewById(R.id.iv_Saturday_choose);
            final ToggleButton iv_Sunday_choose = (ToggleButton) dialog.findViewById(R.id.iv_Sunday_choose);

            // flag must hold at least seven entries; a shorter array throws
            // ArrayIndexOutOfBoundsException here. The toggles never write back into flag, so the
            // caller's array keeps the original values.
            iv_Monday_choose.setChecked(flag[0]);
            iv_Tuesday_choose.setChecked(flag[1]);
            iv_Wednesday_choose.setChecked(flag[2]);
            iv_Thursday_choose.setChecked(flag[3]);
            iv_Friday_choose.setChecked(flag[4]);
            iv_Saturday_choose.setChecked(flag[5]);
            iv_Sunday_choose.setChecked(flag[6]);

            LinearLayout layout_Monday = (LinearLayout) dialog.findViewById(R.id.layout_Monday);
            // Clicking the whole row flips the toggle, so a tap anywhere on the row counts, not
            // just on the button; each of the seven rows below follows the same pattern.
            layout_Monday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_Monday_choose.setChecked(!iv_Monday_choose.isChecked());
                }
            });
            LinearLayout layout_Tuesday = (LinearLayout) dialog.findViewById(R.id.layout_Tuesday);
            layout_Tuesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_Tuesday_choose.setChecked(!iv_Tuesday_choose.isChecked());
                }
            });
            LinearLayout layout_Wednesday = (LinearLayout) dialog.findViewById(R.id.layout_Wednesday);
            layout_Wednesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_Wednesday_choose.setChecked(!iv_Wednesday_choose.isChecked());
                }
            });
            LinearLayout layout_Thursday = (LinearLayout) dialog.findViewById(R.id.layout_Thursday);
            layout_Thursday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_Thursday_choose.setChecked(!iv_Thursday_choose.isChecked());
                }
            });
            LinearLayout layout_Friday = (LinearLayout) dialog.findViewById(R.id.layout_Friday);
            layout_Friday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_Friday_choose.setChecked(!iv_Friday_choose.isChecked());
                }
            });
            LinearLayout layout_Saturday = (LinearLayout) dialog.findViewById(R.id.layout_Saturday);
            layout_Saturday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_Saturday_choose.setChecked(!iv_Saturday_choose.isChecked());
                }
            });
            LinearLayout layout_Sunday = (LinearLayout) dialog.findViewById(R.id.layout_Sunday);
            layout_Sunday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_Sunday_choose.setChecked(!iv_Sunday_choose.isChecked());
                }
            });

            // Cancel only dismisses; the toggles' changed states are simply dropped with the
            // dialog.
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            final Dialog dialogRef = dialog;
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });

            // Submit gets the caller's listener directly: this code neither reads the toggle
            // states nor dismisses, so the listener must do both.
            Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(clickListener);
            return dialog;
        }
    }





    /**
     * Error notice on the dialog_token_error layout. The flow matches getLowNoticeDialog without
     * the span: the close control dismisses, cancel and its line follow cancelTxt, and outside
     * touches and the back key are both disabled.
     */
    public static Dialog getTokenNoticeDialog(Context context, String message, String confirmTxt,
                                              OnClickListener confirmListener, String cancelTxt,
                                              OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // The layout must provide rl_close_btn, tv_dialog_msg, tv_nfc_confirm, tv_nfc_line and
            // tv_nfc_cancel, as all are looked up through R.id below.
            dialog.setContentView(R.layout.dialog_token_error);
            dialog.setCanceledOnTouchOutside(false);
            RelativeLayout rl_close_btn = (RelativeLayout) dialog.findViewById(R.id.rl_close_btn);
            final Dialog dialogRef = dialog;
            rl_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            TextView tv_dialog_msg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
            tv_dialog_msg.setText(message);
            TextView tv_nfc_confirm = (TextView) dialog.findViewById(R.id.tv_nfc_confirm);
            tv_nfc_confirm.setText(confirmTxt);
            tv_nfc_confirm.setOnClickListener(confirmListener);
            TextView tv_nfc_line = (TextView) dialog.findViewById(R.id.tv_nfc_line);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            if (cancelTxt != null) {
                tv_nfc_cancel.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setOnClickListener(cancelListener);
                tv_nfc_line.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setText(cancelTxt);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
                tv_nfc_line.setVisibility(View.GONE);
            }
            // With back and outside touches blocked, the dialog ends only through the close
            // control or the caller's listeners.
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * Update prompt: message is the version string put into the title, confirm always shows the
     * caller's text and listener, and cancel is shown only for non-null cancelTxt.
     */
    public static Dialog getUpdateDialog(Context context, String message, String confirmTxt,
                                         OnClickListener confirmListener, String cancelTxt,
                                         OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            dialog.setContentView(R.layout.update_dialog);
            dialog.setCanceledOnTouchOutside(false);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            // message is placed between fixed text and the word for update, so the caller passes
            // just the version number, e.g. "2.1" rather than a full sentence.
            tv_title.setText("刷了么v" + message + "版本更新");
            TextView tv_nfc_confirm = (TextView) dialog.findViewById(R.id.tv_nfc_confirm);
            tv_nfc_confirm.setText(confirmTxt);
            tv_nfc_confirm.setOnClickListener(confirmListener);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_btn);
            LinearLayout layout1 = (LinearLayout) dialog.findViewById(R.id.layout_progress);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            // There is no close control on this layout; the back key still works because
            // cancelable is left unchanged.
            if (cancelTxt != null) {
                tv_nfc_cancel.setVisibility(View.VISIBLE);
                tv_nfc_cancel.setOnClickListener(cancelListener);
                tv_nfc_cancel.setText(cancelTxt);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
            }
            return dialog;
        }
    }






    /**
     * Firmware progress dialog with a title, a detail line and an optional cancel button, and no
     * confirm button. messgae fills the title.
     */
    public static Dialog getFirmwareDialog(Context context, String messgae, String detail,
                                           String cancelTxt, OnClickListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.normalDialog);

        if (dialog == null) {
            LogUtil.e(TAG, "dialog create fail");
            return null;
        } else {
            // Outside touches are ignored here and the back key is disabled below, so this dialog
            // is meant to stay up until cancel or the caller closes it.
            dialog.setContentView(R.layout.firmware_download_dialog);
            dialog.setCanceledOnTouchOutside(false);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setText(messgae);
            TextView tv_detail = (TextView) dialog.findViewById(R.id.tv_detail);
            tv_detail.setText(detail);
            TextView tv_nfc_cancel = (TextView) dialog.findViewById(R.id.tv_nfc_cancel);
            // Here the text and listener are applied together and the button keeps its layout
            // visibility. With cancelTxt null, nothing on screen closes the dialog and the caller
            // must dismiss it in code.
            if (cancelTxt != null) {
                tv_nfc_cancel.setText(cancelTxt);
                tv_nfc_cancel.setOnClickListener(cancelListener);
            } else {
                tv_nfc_cancel.setVisibility(View.GONE);
            }
            // Back key disabled, so an ongoing firmware step cannot be left by pressing back.
            dialog.setCancelable(false);
            return dialog;
        }
    }



    /**
     * Text-only variant of the loading dialog on progress_num_dialog, stored in the shared static
     * field; it starts no animation.
     */
    public static Dialog showNumDialog(Context context, String text) {
        loadingDialog = new Dialog(context, R.style.loadingDialog);

        // Unlike the other builders, this branch returns null without logging.
        if (loadingDialog == null) {
            return null;
        } else {
            loadingDialog.setContentView(R.layout.progress_num_dialog);
            // The tv_num view is found but nothing is written to it here, so it shows whatever the
            // layout defines until a caller changes it.
            TextView tv_num = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("tv_num", "id",
                            context.getPackageName()));
            TextView msgTV = (TextView) loadingDialog.findViewById(context
                    .getResources().getIdentifier("msgTV", "id",
                            context.getPackageName()));
            msgTV.setText(text);

            // Back key disabled; the caller closes this dialog through the returned reference or
            // the loadingDialog field.
            loadingDialog.setCancelable(false);

            return loadingDialog;
        }
    }
}

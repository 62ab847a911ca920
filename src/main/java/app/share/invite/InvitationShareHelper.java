/*
 * Shares an app download link through Umeng to WeChat, QQ or Weibo, or copies it to the clipboard.
 * The link is read once in the constructor and reused by the bottom dialog and by shareInvitation,
 * while shareLink shares a link the caller passes instead. shareInvitation first runs
 * isPlatformInstalled, which shows a toast and returns false when the app is absent. Only then
 * does it show the activity's loading indicator, which the shared shareListener clears when Umeng
 * reports start, error or cancel.
 */
package app.share.invite;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InvitationShareHelper {
    private static final String TAG = InvitationShareHelper.class.getSimpleName();

    private BaseActivity activity;
    private IPCAppContext appContext;

    /**
     * Stays empty until the constructor replaces it with the download URL; both invitation sharing
     * and the clipboard copy use this value.
     */
    private String shareUrl = "";

    /**
     * Start, error and cancel call dismissLoading, while result only logs.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.log(TAG, ("platform start") + platform);
            // Clears the indicator that shareInvitation showed just before starting the share.
            activity.dismissLoading();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.log(TAG, ("platform result") + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Logger.log(TAG, ("platform error") + platform);
            activity.dismissLoading();
            // Guards against a null throwable before reading its message.
            if (t != null) {
                String str = t.getMessage();
                Logger.log(TAG, "throw:" + str);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.log(TAG, ("platform cancel") + platform);
            activity.dismissLoading();
        }
    };

    public InvitationShareHelper(BaseActivity activity) {
        // Reads the application-wide context through the static instance, so IpcApplication must
        // be set up before this helper is built.
        this.appContext = IpcApplication.instance.getAppContext();
        // The URL is fetched only here, so a later change on the app context does not reach a
        // helper that already exists.
        shareUrl = appContext.shareGetAppDownloadUrl();
        this.activity = activity;
    }

    /**
     * Builds and shows a bottom-anchored dialog with a 0.3 dimmed backdrop and four targets:
     * WeChat, QQ and Weibo go through shareInvitation, and the fourth copies shareUrl to the
     * clipboard and shows a toast. Each handler dismisses the dialog after acting, even when
     * shareInvitation returned early because the app is missing.
     */
    public void showInvitationDialog() {
        final CommonDialogBuilder builder = CommonDialogBuilder.newInstance();
        builder.setLayoutId(R.layout.dialog_share_for_social_invatition)
                .setViewListener(new DialogViewListener() {
                    @Override
                    public void convertView(DialogViewHolder holder, final CommonDialog dialog) {
                        holder.setOnClickListener(R.id.share_for_social_wechat_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareInvitation(SHARE_MEDIA.WEIXIN);
                                builder.dismiss();
                            }
                        });
                        holder.setOnClickListener(R.id.share_for_social_qq_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareInvitation(SHARE_MEDIA.QQ);
                                builder.dismiss();
                            }
                        });
                        holder.setOnClickListener(R.id.share_for_social_weibo_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareInvitation(SHARE_MEDIA.SINA);
                                builder.dismiss();
                            }
                        });
                        holder.setOnClickListener(R.id.share_for_social_link_ll, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // android.text.ClipboardManager's setText puts the URL on the
                                // clipboard as plain text.
                                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setText(shareUrl);
                                activity.showToast(activity.getString(R.string.share_invitation_has_copy_to_clipboard));
                                builder.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)
                .setShowBottom(true)
                .show(activity.getSupportFragmentManager());
    }

    public void shareInvitation(SHARE_MEDIA tpPlatform) {
        // Example: for SHARE_MEDIA.SINA with Weibo missing, isPlatformInstalled shows a toast and
        // returns false, so the method returns before showLoading and no share starts; with Weibo
        // installed, loading is shown and the web card is sent with shareListener as the callback.
        if (!isPlatformInstalled(tpPlatform)) {
            return;
        }
        // Shown only after the install check passes, so a missing app never leaves an indicator
        // that shareListener would have to clear.
        activity.showLoading(null);
        UMWeb web =  new UMWeb(shareUrl);
        web.setTitle(activity.getString(R.string.share_invitation_url_title));
        web.setDescription(activity.getString(R.string.share_invitation_url_description));
        // The thumbnail comes from a bundled drawable resource, not from the shared link.
        UMImage image = new UMImage(activity, R.drawable.share_invitation_icon);
        web.setThumb(image);
        new ShareAction(activity)
                .setPlatform(tpPlatform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Unlike shareInvitation, shares any link the caller gives with the caller's listener, skips
     * the install check and the loading indicator, and uses a different title string while keeping
     * the invitation description and icon.
     */
    public void shareLink(SHARE_MEDIA tpPlatform, String link, UMShareListener listener) {
        UMWeb web =  new UMWeb(link);
        web.setTitle(activity.getString(R.string.share_social_platform_url_title));
        web.setDescription(activity.getString(R.string.share_invitation_url_description));
        UMImage image = new UMImage(activity, R.drawable.share_invitation_icon);
        web.setThumb(image);
        new ShareAction(activity)
                .setPlatform(tpPlatform)
                .withMedia(web)
                .setCallback(listener)
                .share();
    }

    /**
     * Shows a toast for each missing app. SHARE_MEDIA.WEIXIN_CIRCLE is checked the same way as SHARE_MEDIA.WEIXIN,
     * and any other platform returns false with no toast.
     */
    public boolean isPlatformInstalled(SHARE_MEDIA tpPlatform) {
        // 1.检查微信
        if (tpPlatform == SHARE_MEDIA.WEIXIN || tpPlatform ==SHARE_MEDIA.WEIXIN_CIRCLE) {
            // WeChat presence comes from IpcUtils rather than from a package-name lookup.
            boolean installed = IpcUtils.isWeChatAvailable();
            if (!installed) {
                activity.showToast(activity.getString(R.string.share_social_platform_weixin_not_install));
            }
            return installed;
        }
        // 2.检查QQ
        if (tpPlatform == SHARE_MEDIA.QQ) {
            // SHARE_MEDIA.QQ and SHARE_MEDIA.SINA are detected by package name.
            boolean installed = AppUtils.isAppInstalled(activity, "com.tencent.mobileqq");
            if (!installed) {
                activity.showToast(activity.getString(R.string.share_social_platform_qq_not_install));
            }
            return installed;
        }
        //3.检查微博
        if (tpPlatform == SHARE_MEDIA.SINA) {
            boolean installed = AppUtils.isAppInstalled(activity, "com.sina.weibo");
            if (!installed) {
                activity.showToast(activity.getString(R.string.share_social_platform_weibo_not_install));
            }
            return installed;
        }
        // Any platform not matched above ends here, so shareInvitation starts no share for it.
        return false;
    }
}

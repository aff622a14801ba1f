package com.caltevex.android;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

import app.databinding.AadhaarBindingImpl;
import app.databinding.AadhaarNotLinkedBinding;
import app.databinding.AadhaarPasswordBinding;
import app.databinding.AppUpdateBinding;
import app.databinding.BottomBarCorruptedDownloadBinding;
import app.databinding.DevOptionsBinding;
import app.databinding.DownloadErrorBinding;
import app.databinding.ErrorBindingImpl;
import app.databinding.ExitDialogBindingImpl;
import app.databinding.LanguageItemBindingImpl;
import app.databinding.LanguageSelectionBinding;
import app.databinding.MaintenanceBindingImpl;
import app.databinding.NoInternetLayoutBindingImpl;
import app.databinding.OtpBindingImpl;
import app.databinding.PaperlessAadhaarBinding;
import app.databinding.PaperlessKycFailedBindingImpl;
import app.databinding.PasswordHintBinding;
import app.databinding.PermissionBindingImpl;
import app.databinding.PermissionDialogBindingImpl;
import app.databinding.PermissionPromptBindingImpl;
import app.databinding.PermissionsBinding;
import app.databinding.PleaseWaitDialogBinding;
import app.databinding.RetryBindingImpl;

/**
 * The app's layout-id-to-binding map, the part the data-binding compiler would generate: each
 * bound layout's id gives its binding class, and each layout's root tag gives its id back.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();

    static {
        LAYOUT_IDS.put("layout/fragment_aadhaar_webview_0", R.layout.fragment_aadhaar_webview);
        LAYOUT_IDS.put("layout/paperless_overlay_aadhaar_0", R.layout.paperless_overlay_aadhaar);
        LAYOUT_IDS.put("layout/paperless_overlay_otp_0", R.layout.paperless_overlay_otp);
        LAYOUT_IDS.put("layout/bottom_bar_corrupted_download_0", R.layout.bottom_bar_corrupted_download);
        LAYOUT_IDS.put("layout/aadhaar_not_linked_0", R.layout.aadhaar_not_linked);
        LAYOUT_IDS.put("layout/paperless_kyc_failed_0", R.layout.paperless_kyc_failed);
        LAYOUT_IDS.put("layout/aadhaar_password_0", R.layout.aadhaar_password);
        LAYOUT_IDS.put("layout/download_error_0", R.layout.download_error);
        LAYOUT_IDS.put("layout/exit_dialog_0", R.layout.exit_dialog);
        LAYOUT_IDS.put("layout/language_item_0", R.layout.language_item);
        LAYOUT_IDS.put("layout/password_hint_0", R.layout.password_hint);
        LAYOUT_IDS.put("layout/fragment_permissions_recheck_0", R.layout.fragment_permissions_recheck);
        LAYOUT_IDS.put("layout/dialog_error_0", R.layout.dialog_error);
        LAYOUT_IDS.put("layout/dialog_update_webview_0", R.layout.dialog_update_webview);
        LAYOUT_IDS.put("layout/activity_select_language_0", R.layout.activity_select_language);
        LAYOUT_IDS.put("layout/permissions_0", R.layout.permissions);
        LAYOUT_IDS.put("layout/permission_dialog_0", R.layout.permission_dialog);
        LAYOUT_IDS.put("layout/permission_prompt_0", R.layout.permission_prompt);
        LAYOUT_IDS.put("layout/please_wait_dialog_0", R.layout.please_wait_dialog);
        LAYOUT_IDS.put("layout/dev_options_0", R.layout.dev_options);
        LAYOUT_IDS.put("layout/no_internet_layout_0", R.layout.no_internet_layout);
        LAYOUT_IDS.put("layout/maintenance_0", R.layout.maintenance);
        LAYOUT_IDS.put("layout/dialog_manual_retry_0", R.layout.dialog_manual_retry);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_aadhaar_webview) return new PaperlessAadhaarBinding(view, component);
        if (layoutId == R.layout.paperless_overlay_aadhaar) return new AadhaarBindingImpl(view, component);
        if (layoutId == R.layout.paperless_overlay_otp) return new OtpBindingImpl(view, component);
        if (layoutId == R.layout.bottom_bar_corrupted_download) return new BottomBarCorruptedDownloadBinding(view, component);
        if (layoutId == R.layout.aadhaar_not_linked) return new AadhaarNotLinkedBinding(view, component);
        if (layoutId == R.layout.paperless_kyc_failed) return new PaperlessKycFailedBindingImpl(view, component);
        if (layoutId == R.layout.aadhaar_password) return new AadhaarPasswordBinding(view, component);
        if (layoutId == R.layout.download_error) return new DownloadErrorBinding(view, component);
        if (layoutId == R.layout.exit_dialog) return new ExitDialogBindingImpl(view, component);
        if (layoutId == R.layout.language_item) return new LanguageItemBindingImpl(view, component);
        if (layoutId == R.layout.password_hint) return new PasswordHintBinding(view, component);
        if (layoutId == R.layout.fragment_permissions_recheck) return new PermissionBindingImpl(view, component);
        if (layoutId == R.layout.dialog_error) return new ErrorBindingImpl(view, component);
        if (layoutId == R.layout.dialog_update_webview) return new AppUpdateBinding(view, component);
        if (layoutId == R.layout.activity_select_language) return new LanguageSelectionBinding(view, component);
        if (layoutId == R.layout.permissions) return new PermissionsBinding(view, component);
        if (layoutId == R.layout.permission_dialog) return new PermissionDialogBindingImpl(view, component);
        if (layoutId == R.layout.permission_prompt) return new PermissionPromptBindingImpl(view, component);
        if (layoutId == R.layout.please_wait_dialog) return new PleaseWaitDialogBinding(view, component);
        if (layoutId == R.layout.dev_options) return new DevOptionsBinding(view, component);
        if (layoutId == R.layout.no_internet_layout) return new NoInternetLayoutBindingImpl(view, component);
        if (layoutId == R.layout.maintenance) return new MaintenanceBindingImpl(view, component);
        if (layoutId == R.layout.dialog_manual_retry) return new RetryBindingImpl(view, component);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUT_IDS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No layout declares a variable.
        return null;
    }
}

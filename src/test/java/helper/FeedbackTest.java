/*
 * Exercises the Constant feedback helpers on a started app: success and error toasts in their own
 * layouts, the loading dialog, the plain dialog, and the network-error toast chosen by code.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.belberen.hdkt.R;
import com.belberen.hdkt.StartedApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends StartedApp {
    /**
     * Reads a TextView from the latest toast's custom view, so the id shows which layout was used:
     * true_msg for success and msg for errors.
     */
    private static String toastText(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsToastsAndTheLoadingDialog() {
        Constant.ShowGoodInfo("提交成功", app);
        assertEquals("提交成功", toastText(R.id.true_msg));
        // an error after a success shows in the error layout
        Constant.ShowBadInfo("提交失败");
        assertEquals("提交失败", toastText(R.id.msg));
        // A null message with an explicit duration produces a new toast instead of the shared one,
        // and it shows empty text.
        Toast shared = ShadowToast.getLatestToast();
        Constant.showToast(app, null, Toast.LENGTH_LONG);
        assertNotSame(shared, ShadowToast.getLatestToast());
        assertEquals("", toastText(R.id.msg));

        Constant.BeginLoading(app, "加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog cannot be cancelled by the user, shows the given tip, and has its
        // frame animation running.
        assertFalse(shadowOf(loading).isCancelable());
        assertEquals("加载中", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
        assertTrue(((AnimationDrawable) loading.findViewById(R.id.img).getBackground()).isRunning());
        Constant.EndLoading();
        assertFalse(loading.isShowing());

        assertTrue(Constant.showDialog(app, "提示", "请稍候").isShowing());
    }

    @Test
    public void loadingDialogsReplaceEachOtherAndEndOnce() {
        Constant.BeginLoading(app, "一");
        Dialog first = ShadowDialog.getLatestDialog();
        // A second BeginLoading dismisses the first dialog before showing its own. A repeated
        // EndLoading does nothing once no dialog is showing.
        Constant.BeginLoading(app, "二");
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        Constant.EndLoading();
        Constant.EndLoading();
        assertFalse(second.isShowing());
    }

    @Test
    public void netErrorShowsTheNetworkMessageForCodesOneToThreeOnly() {
        // Codes 1, 2 and 3 each toast the internet_err string, while 0 and 4 show no toast at all.
        for (int code = 1; code <= 3; code++) {
            ShadowToast.reset();
            Constant.netError(app, code);
            assertEquals(app.getString(R.string.internet_err), toastText(R.id.msg));
        }
        ShadowToast.reset();
        Constant.netError(app, 0);
        Constant.netError(app, 4);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

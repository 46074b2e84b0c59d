package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.code.youpos.AppHost.waitFor;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.AppConstants;
import com.code.youpos.common.bean.Area;
import com.code.youpos.common.bean.BankType;
import com.code.youpos.common.bean.MerchantMCC;
import com.code.youpos.common.bean.Profession;
import com.code.youpos.common.bean.SubBank;
import com.code.youpos.threelib.baiduface.FaceLivenessExpActivity;
import com.code.youpos.ui.activity.mine.SelectedAreaActivity;
import com.code.youpos.ui.activity.mine.SelectedBankActivity;
import com.code.youpos.ui.activity.registernew.TradeTypeAct;
import com.code.youpos.ui.adapter.SimpleCommonRecyclerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The user's part on the camera, the face capture and the pickers, for the onboarding tests. */
final class Steps {

    private Steps() {
    }

    /** Plays the camera that the activity started last: it takes a picture carrying the fields. */
    static void photo(Activity activity, String fields) throws Exception {
        photo(activity, fields, true, null);
    }

    /**
     * As photo; listed false: the media store finds no row for the picture; result: the intent the
     * camera app hands back (null for none).
     */
    static void photo(Activity activity, String fields, boolean listed, Intent result) throws Exception {
        Intent camera = startedBy(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture = AppHost.picture(fields);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (MediaStore.AUTHORITY.equals(output.getAuthority())) {
            // Unlisted, the entry's row is gone once the camera has written its file.
            writeMediaFile(activity, output, picture);
            if (!listed) {
                activity.getContentResolver().delete(output, null, null);
            }
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> {
                try {
                    return new FileInputStream(picture);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } else {
            // A file of the app's picture folder, handed out by its file provider.
            Files.copy(picture.toPath(), new File(AppConstants.picDir, output.getLastPathSegment()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
    }

    /** The picture is also the file that the media store's entry names, as on a device. */
    static void writeMediaFile(Activity activity, Uri output, File picture) throws Exception {
        try (Cursor row = activity.getContentResolver().query(output, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            if (row != null && row.moveToFirst() && !row.getString(0).isEmpty()) {
                File file = new File(row.getString(0));
                file.getParentFile().mkdirs();
                Files.copy(picture.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Plays the liveness capture screen that the activity started last: its camera sees a face carrying the fields. */
    static void capture(Activity caller, String fields) throws Exception {
        Intent captureIntent = startedBy(caller);
        FaceLivenessExpActivity capture = open(FaceLivenessExpActivity.class, new Intent(captureIntent));
        Intent camera = startedBy(capture);
        Files.copy(AppHost.picture(fields).toPath(), new File(AppConstants.picDir + "face_liveness.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(capture.isFinishing());
        shadowOf(caller).receiveResult(captureIntent, shadowOf(capture).getResultCode(), null);
    }

    static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the area picker the activity started, picks province, city (and county) and hands back the choice. */
    static void pickArea(Activity caller, String province, String city, String county) throws Exception {
        Intent intent = startedBy(caller);
        SelectedAreaActivity area = open(SelectedAreaActivity.class, intent);
        // The first province's cities (and counties) load first; the user waits for them.
        assertTrue(waitFor(() -> count(area, R.id.son_list) > 0 && (county == null || count(area, R.id.third_list) > 0)));
        long loads = AppHost.server.calls().stream().filter("queryCityList"::equals).count();
        pick(area, R.id.father_list, province);
        // The user goes on once the province's cities, and their first city's counties, have come.
        assertTrue(waitFor(() -> AppHost.server.calls().stream().filter("queryCityList"::equals).count() >= loads + 2));
        Thread.sleep(500);
        pick(area, R.id.son_list, city);
        if (county != null) {
            pick(area, R.id.third_list, county);
        }
        assertTrue(area.isFinishing());
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
    }

    /** Opens the bank picker the activity started, picks the bank and its branch and hands back the choice. */
    static void pickBank(Activity caller, String bank, String branch) throws Exception {
        Intent intent = startedBy(caller);
        SelectedBankActivity banks = open(SelectedBankActivity.class, intent);
        assertTrue(waitFor(() -> count(banks, R.id.son_list) > 0));
        pick(banks, R.id.father_list, bank);
        pick(banks, R.id.son_list, branch);
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
    }

    static void pickMcc(Activity caller, String name) throws Exception {
        Intent intent = startedBy(caller);
        TradeTypeAct mccs = open(TradeTypeAct.class, intent);
        RecyclerView list = mccs.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        int position = 0;
        while (!name.equals(((MerchantMCC) ((SimpleCommonRecyclerAdapter<?>) list.getAdapter()).getItem(position)).getMccName())) {
            position++;
        }
        clickRow(list, position);
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(mccs).getResultIntent());
    }

    /** Waits until the list holds the named row, then taps it. */
    static void pick(Activity screen, int listId, String name) throws Exception {
        ListView list = screen.findViewById(listId);
        assertTrue(waitFor(() -> position(list, name) >= 0));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position(list, name));
        waitFor(() -> true);
    }

    static int count(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String label = item instanceof Area ? ((Area) item).getCityName() : item instanceof BankType ? ((BankType) item).getTypeName()
                    : item instanceof SubBank ? ((SubBank) item).getBankName() : item instanceof Profession ? ((Profession) item).getName() : null;
            if (name.equals(label)) {
                return i;
            }
        }
        return -1;
    }
}

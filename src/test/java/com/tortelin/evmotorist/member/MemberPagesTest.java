/*
 * Robolectric tests that drive MotoristActivity2 through the member's own pages: they log in
 * through AppHost, open "Me" from the side menu, then tap rows and views and press Back, asserting
 * the PageManager page id after each step. The fields main and activity are set by openMine or by
 * a test's own launch, and every helper reads the current page through them. What a page saved is
 * checked two ways: by reading the member again with Utils.getMemberInfo, and by comparing an
 * uploaded photo byte for byte with the file it came from. Photo steps answer the camera, gallery
 * and crop activities through AppHost.answerActivity, which is why the controller is kept in main.
 */
package com.tortelin.evmotorist.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.MemberAuthStatus;
import com.tortelin.evmotorist.enums.MemberGender;
import com.tortelin.evmotorist.enums.TransactionResultCode;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.model.transaction.ModelTransactionCheck;
import com.tortelin.evmotorist.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.function.Function;

/**
 * The member's own pages: "Me" (96), My account (97), account info (98), contact info (99) and
 * authentication (100).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberPagesTest {

    /**
     * The contact page's five edit fields, in the same order as the values array and the
     * saved-member fields in contactInfoIsSavedAndShownAgain; both of its loops pair them by
     * index.
     */
    private static final int[] CONTACT_FIELDS = {R.id.etDeliveryAddress, R.id.etCompany, R.id.etContactName,
            R.id.etContactMobile, R.id.etContactRelation};

    /**
     * Needed by AppHost.answerActivity to deliver the camera, gallery and crop results back to the
     * activity.
     */
    private ActivityController<MotoristActivity2> main;
    /**
     * The running activity; page(), text() and the other helpers all look views up through it.
     */
    private MotoristActivity2 activity;

    @After
    public void newProcess() {
        // Runs after every test, so the next test starts in a new process through AppHost and not
        // with what this one left behind.
        AppHost.newProcess();
    }

    @Test
    public void mineAndMyAccountShowTheMemberAndLeadToItsPages() throws Exception {
        openMine();
        ModelMember member = GlobalVars.getMember();
        assertEquals(member.nickName, text(R.id.tvAccountTitle));
        // The logged-in mobile, masked: its first four and last two digits are kept and the middle
        // five become asterisks.
        assertEquals("1380*****03", text(R.id.tvAccountSubTitle));
        assertEquals("2000.0", text(R.id.tvCredit));
        // Only the centre pixel of each bitmap is compared; a match there is taken to mean the
        // same photo.
        assertEquals(centre(member.getPhoto()), centre(shown(R.id.mivIDImg)));
        // Bitmap.sameAs is true only when size, config and every pixel match.
        assertTrue(shown(R.id.ivBeanImg).sameAs(member.bean.getGradePic()));

        page().findViewById(R.id.ivBeanImg).performClick();
        AppHost.idle();
        assertEquals(PageManager.PAGE_GRADE_REMARK, PageManager.getInstance().getPageId());
        // Opens the URL the grade remark WebView last loaded and reads it directly, so the check
        // is on the page's content and not on the WebView's rendering.
        try (InputStream in = new URL(shadowOf((WebView) page().findViewById(R.id.webView)).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(member.bean.gradeName));
        }
        back(PageManager.PAGE_MINE);

        // Row 0 of the "Me" list leads to My account.
        row(0, PageManager.PAGE_MY_ACCOUNT);
        assertEquals(member.nickName, text(R.id.tvAccountTitle));
        assertEquals("1380*****03", text(R.id.tvMobilePhone));
        assertEquals(activity.getString(member.driverAuthStatus == MemberAuthStatus.AUTHENTICATED ? R.string.ma_id_success
                : R.string.ma_id_none), text(R.id.tvIDVerify));
        assertEquals(centre(member.getPhoto()), centre(shown(R.id.mivIDImg)));
        // Each pair is a row view on My account and the page it must open; Back after each tap
        // must return to My account before the next.
        int[][] rowsToPages = {{R.id.llAccountInfo, PageManager.PAGE_ACCOUNT_INFO},
                {R.id.llContactInfo, PageManager.PAGE_CONTACT_INFO}, {R.id.LinearLayoutId, PageManager.PAGE_AUTHENTICATE}};
        for (int[] row : rowsToPages) {
            tap(row[0], row[1]);
            back(PageManager.PAGE_MY_ACCOUNT);
        }

        page().findViewById(R.id.btnLogout).performClick();
        // The positive button confirms; assertLoggedOut then checks that token, member and page
        // were all reset.
        confirmLogout(AlertDialog.BUTTON_POSITIVE);
        assertLoggedOut();
    }

    @Test
    public void logOutFromMineAsksFirst() throws Exception {
        openMine();
        ListView rows = (ListView) page().findViewById(R.id.listMenu);
        // Row 3 of the "Me" list is the logout entry; position and id are passed the same.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        // Cancelling must leave the member logged in and the app still on "Me".
        confirmLogout(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(GlobalVars.getMember());
        assertEquals(PageManager.PAGE_MINE, PageManager.getInstance().getPageId());

        rows.performItemClick(rows.getChildAt(3), 3, 3);
        confirmLogout(AlertDialog.BUTTON_POSITIVE);
        assertLoggedOut();
    }

    @Test
    public void accountInfoUploadsTheNewPhotoAndTheMenuShowsIt() throws Exception {
        openMine();
        row(0, PageManager.PAGE_MY_ACCOUNT);
        tap(R.id.llAccountInfo, PageManager.PAGE_ACCOUNT_INFO);
        assertEquals(GlobalVars.getMember().nickName, text(R.id.editTextIDName));
        assertEquals(GlobalVars.getMember().email, text(R.id.etEmail));

        // The name ends with the last five digits of the clock, so each run saves a value that
        // differs from what the server already holds.
        String name = "华" + System.currentTimeMillis() % 100000;
        type(R.id.editTextIDName, name);
        type(R.id.etEmail, "hua@example.com");
        page().findViewById(R.id.rFemale).performClick();
        page().findViewById(R.id.mivIDImg).performClick();
        // The photo's chooser dialog: item 0 takes a picture with the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Each answerActivity call returns the intent the app started, here the camera's, and
        // answers it with a picture of one solid colour.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppHost.answerActivity(main, AppHost.camera(Color.rgb(200, 30, 120))).getAction());
        // The crop step follows the camera; its answer is what the page keeps as the new photo.
        assertEquals("com.android.camera.action.CROP", AppHost.answerActivity(main, AppHost.CROP).getAction());
        // what was typed before the camera opened is still there
        assertEquals(name, text(R.id.editTextIDName));
        submit();

        // Read from the server again, not from the page, so the test sees what was actually saved.
        ModelMember saved = Utils.getMemberInfo();
        assertEquals(name, saved.nickName);
        assertEquals("hua@example.com", saved.email);
        assertEquals(MemberGender.FEMALE, saved.gender);
        // The uploaded photo must be byte for byte the image.jpg file in shared external storage.
        assertUploaded(new File(Environment.getExternalStorageDirectory(), "image.jpg"), saved.photoUrl);
        // The cached member must both carry the new photo URL and have loaded its picture before
        // the menu header is checked.
        AppHost.waitFor(() -> saved.photoUrl.equals(GlobalVars.getMember().photoUrl) && GlobalVars.getMember().getPhoto() != null, 30);
        activity.findViewById(R.id.menu_btn).performClick();
        AppHost.idle();
        assertEquals(name, ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        // Centre pixel of the menu's portrait, which should now show the camera's colour.
        int shown = centre(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.miv_portrait)).getDrawable()).getBitmap());
        // Each channel must lie within 10 of the camera's colour (200, 30, 120); the failure
        // message is the pixel in hex.
        assertTrue(Integer.toHexString(shown), Math.abs(Color.red(shown) - 200) < 10 && Math.abs(Color.green(shown) - 30) < 10
                && Math.abs(Color.blue(shown) - 120) < 10);
    }

    @Test
    public void contactInfoIsSavedAndShownAgain() throws Exception {
        openMine();
        row(0, PageManager.PAGE_MY_ACCOUNT);
        tap(R.id.llContactInfo, PageManager.PAGE_CONTACT_INFO);
        // Clock suffix shared by the address and the mobile, so each run saves new values.
        String suffix = String.valueOf(System.currentTimeMillis() % 100000);
        String[] values = {"杭州市西湖区文三路" + suffix + "号", "绿色出行 & 公司", "刘大华", "1390000" + suffix, "兄弟"};
        for (int i = 0; i < CONTACT_FIELDS.length; i++) {
            type(CONTACT_FIELDS[i], values[i]);
        }
        submit();

        ModelMember saved = Utils.getMemberInfo();
        // Same order as CONTACT_FIELDS and values.
        assertArrayEquals(values, new String[] {saved.deliveryAddress, saved.company, saved.contactName,
                saved.contactMobile, saved.contactRelation});
        // Leaving and reopening the page shows that it fills its fields from the saved member.
        back(PageManager.PAGE_MY_ACCOUNT);
        tap(R.id.llContactInfo, PageManager.PAGE_CONTACT_INFO);
        for (int i = 0; i < CONTACT_FIELDS.length; i++) {
            assertEquals(values[i], text(CONTACT_FIELDS[i]));
        }
    }

    @Test
    public void afterLogOutBackLeadsToAccountPagesThatTakeInputWithoutAMember() throws Exception {
        openMine();
        row(0, PageManager.PAGE_MY_ACCOUNT);
        // Logging out from My account, then Back still returns to My account even though no member
        // is left.
        page().findViewById(R.id.btnLogout).performClick();
        confirmLogout(AlertDialog.BUTTON_POSITIVE);
        back(PageManager.PAGE_MY_ACCOUNT);
        tap(R.id.llAccountInfo, PageManager.PAGE_ACCOUNT_INFO);
        // With no member the account info page still takes input: the radio button can be checked.
        page().findViewById(R.id.rMale).performClick();
        assertTrue(((RadioButton) page().findViewById(R.id.rMale)).isChecked());

        back(PageManager.PAGE_MY_ACCOUNT);
        tap(R.id.llContactInfo, PageManager.PAGE_CONTACT_INFO);
        type(R.id.etCompany, "绿色出行");
        // Reset so the toast read below can only come from this submit.
        ShadowToast.reset();
        View submit = page().findViewById(R.id.btnSubmit);
        submit.performClick();
        // The button being enabled again marks the end of the attempt; only then is the toast
        // read.
        AppHost.waitFor(submit::isEnabled, 30);
        // Without a member, saving contact info ends in the submit_failed message.
        assertEquals(activity.getString(R.string.submit_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLicenceIsReviewedThenVerifiedAndBookingIsAllowed() throws Exception {
        openMine();
        row(0, PageManager.PAGE_MY_ACCOUNT);
        // This seed member starts with no verified driving licence.
        assertEquals(activity.getString(R.string.ma_id_none), text(R.id.tvIDVerify));
        tap(R.id.LinearLayoutId, PageManager.PAGE_AUTHENTICATE);
        // The name field is filled in from the member.
        assertEquals("刘小华", text(R.id.editTextIDName));

        tap(R.id.tv_driver_sample, PageManager.PAGE_IMAGE_SAMPLE);
        // The sample page opened from the licence sample link shows its image hint.
        assertTrue(page().findViewById(R.id.tv_image_hint).isShown());
        back(PageManager.PAGE_AUTHENTICATE);

        // Licence number built from the clock, so it is new on each run.
        String licence = "L" + System.currentTimeMillis();
        type(R.id.editTextIDNo, "110101198707073333");
        type(R.id.editTextDriverNo, licence);
        type(R.id.etDeliveryAddress, "北京市朝阳区望京街10号");
        // The ID card photo comes from the gallery (chooser item 1), the licence photo from the
        // camera (item 0), each in its own colour.
        addPhoto(R.id.txtViewIDImg, 1, AppHost.gallery(Color.rgb(30, 160, 60)));
        addPhoto(R.id.txtViewDriverImg, 0, AppHost.camera(Color.rgb(40, 60, 200)));
        ShadowToast.reset();
        page().findViewById(R.id.btnSubmit).performClick();
        // A successful submit returns to My account with a success toast.
        AppHost.waitFor(() -> PageManager.getInstance().getPageId() == PageManager.PAGE_MY_ACCOUNT, 30);
        assertEquals(activity.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        // the delivery address's save, which follows the licence's, tells its outcome too
        AppHost.waitFor(() -> ShadowToast.shownToastCount() == 2, 30);
        assertEquals(activity.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        // While the licence is under review My account shows the waiting status.
        assertEquals(activity.getString(R.string.ma_id_wait), text(R.id.tvIDVerify));
        // A booking check fails while the licence awaits review, and Utils.codeStr then holds that
        // reason.
        assertNull(check());
        assertEquals(TransactionResultCode.DRIVER_LICENSE_WAITING_FOR_AUTH.toString(activity), Utils.codeStr);

        ModelMember saved = Utils.getMemberInfo();
        // The saved member holds the licence number, the ID number and the address typed above.
        assertEquals(licence, saved.driverNum);
        assertEquals("110101198707073333", saved.certifyNum);
        assertEquals("北京市朝阳区望京街10号", saved.deliveryAddress);
        // the papers' photos are kept in the app's own files, not in the shared storage
        assertUploaded(new File(activity.getExternalFilesDir(null), "imagePerson.jpg"), saved.certifyImageUrl);
        assertUploaded(new File(activity.getExternalFilesDir(null), "imageDriver.jpg"), saved.driverImageUrl);
        // Neither papers' photo may also be in shared external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "imagePerson.jpg").exists()
                || new File(Environment.getExternalStorageDirectory(), "imageDriver.jpg").exists());

        // approved 15 s after it was sent (licenceApprovalSeconds of this member in seed.json);
        // "Me" reloads the member
        Thread.sleep(15_500);
        // Opening the menu before mine() lets mine() pick the "Me" entry from it.
        activity.findViewById(R.id.menu_btn).performClick();
        AppHost.idle();
        mine();
        row(0, PageManager.PAGE_MY_ACCOUNT);
        assertEquals(activity.getString(R.string.ma_id_success), text(R.id.tvIDVerify));
        // Once approved, the same booking check succeeds.
        assertNotNull(check());
    }

    @Test
    public void theAuthenticationChecksNameWhatIsMissing() throws Exception {
        // This test registers its own new member rather than using openMine, so it sets main and
        // activity itself.
        main = AppHost.launch();
        activity = main.get();
        AppHost.menu(activity, 4);
        // Item 1 of the dialog shown by the "Me" entry when no member is logged in leads to the
        // registration web form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.idle();
        // The mobile takes the clock's digits from the seventh on after a fixed prefix, so each
        // run registers a new number.
        AppHost.submitWebForm(activity, "mobile", "1371" + String.valueOf(System.currentTimeMillis()).substring(6),
                "password", "pass12", "nickname", "新司机");
        // Registration ends on the authentication page.
        AppHost.waitFor(() -> PageManager.getInstance().getPageId() == PageManager.PAGE_AUTHENTICATE, 30);
        AppHost.idle();

        // An empty form shows no toast and puts the focus on the name field.
        check(null);
        assertTrue(page().findViewById(R.id.editTextIDName).isFocused());
        type(R.id.editTextIDName, "王大锤");
        type(R.id.editTextIDNo, "1101011990");
        // A ten-digit ID number counts as not enough, and the focus stays on the ID number.
        check(R.string.invalid_input_not_enough);
        assertTrue(page().findViewById(R.id.editTextIDNo).isFocused());
        type(R.id.editTextIDNo, "110101199001014321");
        // An eighteen-digit ID number passes; the same message now points at the empty licence
        // number.
        check(R.string.invalid_input_not_enough);
        assertTrue(page().findViewById(R.id.editTextDriverNo).isFocused());
        type(R.id.editTextDriverNo, "L" + System.currentTimeMillis());
        // With all fields filled, the checks go on to the ID card photo and then the licence
        // photo.
        check(R.string.not_provide_certify_image);
        addPhoto(R.id.txtViewIDImg, 0, AppHost.camera(Color.GREEN));
        check(R.string.not_provide_driver_image);

        // for other papers than the ID card, any ID number will do, but one is needed
        ((Spinner) page().findViewById(R.id.spinnerIDType)).setSelection(1);
        // Lets the page react to the spinner's new selection before the field is emptied.
        AppHost.idle();
        type(R.id.editTextIDNo, "");
        check(R.string.invalid_input_not_enough);
        assertTrue(page().findViewById(R.id.editTextIDNo).isFocused());
    }

    /**
     * Launches, logs in as a seed member and opens "Me"; most tests start here.
     */
    private void openMine() throws Exception {
        main = AppHost.launch();
        activity = main.get();
        AppHost.logIn(activity, "13800000003", "123456");
        mine();
    }

    /** Opens "Me" from the menu, which reloads the member, until its pictures arrive. */
    private void mine() {
        // Kept to tell, by identity, when "Me" has replaced the member with a reloaded one.
        ModelMember cached = GlobalVars.getMember();
        AppHost.menu(activity, 4);
        assertEquals(PageManager.PAGE_MINE, PageManager.getInstance().getPageId());
        // Waits until the member object is a new one and both its photo and its grade picture have
        // loaded.
        AppHost.waitFor(() -> GlobalVars.getMember() != cached && GlobalVars.getMember().getPhoto() != null
                && GlobalVars.getMember().bean.getGradePic() != null, 30);
        AppHost.idle();
    }

    /** Taps the photo, chooses the camera (0) or the gallery (1), which answers, then the crop step. */
    private void addPhoto(int view, int choice, Function<Intent, Intent> source) {
        page().findViewById(view).performClick();
        // Chooser item: 0 is the camera, 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // Answers the chosen source's activity, then the crop that always follows it.
        AppHost.answerActivity(main, source);
        AppHost.answerActivity(main, AppHost.CROP);
    }

    /** Submits the authentication page, which answers with the message (null: none). */
    private void check(Integer message) {
        // Cleared first so a null expectation means this submit showed no toast at all.
        ShadowToast.reset();
        page().findViewById(R.id.btnSubmit).performClick();
        AppHost.idle();
        // A null message expects no toast.
        assertEquals(message == null ? null : activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Asks the server for a booking of a car in 杭州, one hour at 02:00 six days from now. */
    private ModelTransactionCheck check() {
        // Six days ahead, as a yyyy-MM-dd date to which the times are appended.
        String day = LocalDate.now().plusDays(6).toString();
        return Utils.getTransactionCheck(activity, 1102, day + " 02:00:00", day + " 03:00:00", -1, 0, 111);
    }

    private static void assertUploaded(File file, String url) throws Exception {
        // The server's copy of the upload must equal the local file, byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    private void assertLoggedOut() {
        // Lets the logout's work on the main thread finish before token, member and page are
        // checked.
        AppHost.idle();
        assertNull(GlobalVars.getToken());
        assertNull(GlobalVars.getMember());
        assertEquals(PageManager.PAGE_HOME, PageManager.getInstance().getPageId());
        // Home's car list must be shown before the menu header is read.
        AppHost.waitFor(() -> activity.findViewById(R.id.lv_car).isShown(), 30);
        // the menu heard of the logout and shows it before it opens
        assertEquals(activity.getString(R.string.login_hint), ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        // Opening the menu must not bring the member back into its header.
        activity.findViewById(R.id.menu_btn).performClick();
        AppHost.idle();
        assertEquals(activity.getString(R.string.login_hint), ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
    }

    private void confirmLogout(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the confirm_logout string followed by a question mark.
        assertEquals(activity.getString(R.string.confirm_logout) + "?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    private void submit() {
        page().findViewById(R.id.btnSubmit).performClick();
        // Waits until the latest toast is the success message.
        AppHost.waitFor(() -> activity.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()), 30);
    }

    private void row(int position, int page) {
        // getChildAt counts from the first visible row, so the row at position must already be
        // laid out on screen.
        ListView rows = (ListView) page().findViewById(R.id.listMenu);
        // Position and id are passed the same.
        rows.performItemClick(rows.getChildAt(position), position, position);
        AppHost.idle();
        assertEquals(page, PageManager.getInstance().getPageId());
    }

    private void tap(int view, int page) {
        page().findViewById(view).performClick();
        AppHost.idle();
        // Every navigation helper asserts the page it expects to reach.
        assertEquals(page, PageManager.getInstance().getPageId());
    }

    private void back(int page) {
        activity.onBackPressed();
        AppHost.idle();
        assertEquals(page, PageManager.getInstance().getPageId());
    }

    private void type(int id, String text) {
        ((EditText) page().findViewById(id)).setText(text);
    }

    private View page() {
        // The current page is the view of the fragment in R.id.holder; all helpers look their ids
        // up in it, not in the whole activity.
        return activity.getFragmentManager().findFragmentById(R.id.holder).getView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private Bitmap shown(int id) {
        // Casts assume the image view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) page().findViewById(id)).getDrawable()).getBitmap();
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves: a 101 by 100 bitmap gives the pixel at (50, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}

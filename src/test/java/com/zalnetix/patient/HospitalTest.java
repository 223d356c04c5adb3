/*
 * Drives the hospital screens under Robolectric against the tables in AppTest's server, clicking
 * views and reading the intents they start to check what each screen shows and where it leads.
 * Most tests build a fresh MainActivity. They follow a click with next, started or open, and wait
 * with waitUntil for content that arrives asynchronously. The private helpers at the end are
 * shared. listOf and rows read the article list through its pull-to-refresh wrapper, leaving out
 * the adapter's last position, which the paging test clicks as the footer. share unwraps the
 * chooser intent, and article reads a row from the server's articles table.
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.app.WelcomeActivity;
import com.zalnetix.patient.activity.common.ArticleDetailActivity;
import com.zalnetix.patient.activity.common.ArticleListActivity;
import com.zalnetix.patient.activity.doctor.DoctorHomeActivity;
import com.zalnetix.patient.activity.hospital.HospitalOverviewActivity;
import com.zalnetix.patient.activity.hospital.ServiceGuideActivity;
import com.zalnetix.patient.activity.hospital.ServiceGuideDetailActivity;
import com.zalnetix.patient.activity.hospital.ServiceTermsActivity;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab, overview, article lists and detail, service guide, terms. */
public class HospitalTest extends AppTest {

    /** Carousel from the cached roll ads with its dots and 3 s turns, an ad's article, recommended doctors, shortcuts. */
    @Test
    public void homeTab() {
        WdfApplication.hasStarted();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The carousel is built from this cache, under the key HOSPITAL_ID + "rollAd", so the wait
        // keeps MainActivity from being checked before the ads exist.
        waitUntil(() -> WdfApplication.getrollAdListFromCache(Config.HOSPITAL_ID + "rollAd") != null);
        // Advances the main looper's clock by 1500 ms so that work the welcome screen has posted
        // with a delay can run before MainActivity is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = next(welcome, MainActivity.class);
        LinearLayout doctors = main.findViewById(R.id.recommend_list);
        // The recommended doctors arrive asynchronously; five rows mark that loading has finished.
        waitUntil(() -> doctors.getChildCount() == 5);
        ViewPager pager = main.findViewById(R.id.ad_viewPager);
        LinearLayout dots = main.findViewById(R.id.ll_points);
        // Three ads give three pages and three dots. Only the dot of the current page, page 0, is
        // enabled.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        // Clicking the first page opens article 201 as type 1.
        pager.getChildAt(0).performClick();
        ArticleDetailActivity detail = next(main, ArticleDetailActivity.class);
        assertEquals("201", detail.getIntent().getStringExtra("aid"));
        assertEquals(1, detail.getIntent().getIntExtra("type", 0));
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.article_title).equals("春季流感预防讲座"));
        assertEquals(Config.HOSPITAL_NAME, text(detail.getWindow().getDecorView(), R.id.article_from));

        // One 3000 ms turn moves the carousel from item 0 to item 1, and the enabled dot moves
        // with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.getChildAt(1).performClick();
        // The second ad leads nowhere: its click starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Name, title and department are joined with "|" so one assertion checks all three fields
        // of the first row.
        assertEquals("张明华|主任医师|内科", text(doctors.getChildAt(0), R.id.r_doctor_name) + "|"
                + text(doctors.getChildAt(0), R.id.r_doctor_zhiwei) + "|" + text(doctors.getChildAt(0), R.id.r_doctor_keshi));
        doctors.getChildAt(0).performClick();
        // The doctor row passes the whole Doctor as a serializable extra, and its id is read back
        // from that extra.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(DoctorHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("101", ((Doctor) home.getSerializableExtra("doctor")).getDoctor_id());

        // article_from is 0 for the hospital's articles and 1 for the doctors'. The default of -1
        // would expose a missing extra.
        assertEquals(0, started(main, R.id.hospital_rl_activity, ArticleListActivity.class).getIntExtra("article_from", -1));
        assertEquals(1, started(main, R.id.ivHospitalActivity, ArticleListActivity.class).getIntExtra("article_from", -1));
        started(main, R.id.hospital_rl_greet, HospitalOverviewActivity.class);
        started(main, R.id.hospital_rl_service, ServiceGuideActivity.class);
        // Each of these three views switches to the registration tab. Home is clicked first on
        // every pass so that the view sits in the shown tab again.
        for (int id : new int[] {R.id.ivFestivalGh, R.id.ivBg, R.id.llRecommendDoctor}) {
            main.findViewById(R.id.radio_home).performClick();
            main.findViewById(id).performClick();
            assertEquals(R.id.radio_registration, main.mRadioGroup.getCheckedRadioButtonId());
        }
        main.findViewById(R.id.radio_home).performClick();
        // This view switches to the query tab instead.
        main.findViewById(R.id.ivFestiveAmd).performClick();
        assertEquals(R.id.radio_query, main.mRadioGroup.getCheckedRadioButtonId());
    }

    /** The overview's HTML with its picture; share sends the fixed text and the code image from assets. */
    @Test
    public void hospitalOverview() throws Exception {
        HospitalOverviewActivity overview = open(R.id.hospital_rl_greet, HospitalOverviewActivity.class);
        TextView detail = overview.findViewById(R.id.hospitalDetail);
        // The HTML text arrives before its picture, so the text is waited on first and the image
        // span after it.
        waitUntil(() -> detail.getText().toString().contains("创建于1998年"));
        waitForPicture(detail);

        Intent share = share(overview);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("样例诊疗中心官网"));
        // The shared stream's path is read as a file and compared byte for byte with the
        // qr_code.png asset, so the share must deliver the asset's exact bytes.
        File code = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (InputStream in = overview.getAssets().open("qr_code.png")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(code.toPath()));
        }
    }

    /** Hospital, all doctors' and one doctor's articles; a row opens its article with aid, type and title. */
    @Test
    public void articleLists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.hospital_rl_activity).performClick();
        ArticleListActivity hospital = next(main, ArticleListActivity.class);
        ListView list = listOf(hospital);
        // The first page holds ten articles; rows leaves out the footer position.
        waitUntil(() -> rows(list).size() == 10);
        assertEquals("医院文章", text(hospital.findViewById(R.id.articleListBar), R.id.titleBar_title));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("春季流感预防讲座", text(row, R.id.article_name));
        assertEquals(Config.HOSPITAL_NAME, text(row, R.id.article_from));
        // The expected date goes through the same DateUtil formatter as the screen, so the check
        // does not depend on the time zone or pattern.
        assertEquals(DateUtil.getDateToString(1750000000L), text(row, R.id.article_time));
        row.findViewById(R.id.article_item_layout).performClick();
        Intent open = shadowOf(hospital).getNextStartedActivity();
        // The aid, type and title extras are compared as one list.
        assertEquals(Arrays.asList("201", 1, "春季流感预防讲座"),
                Arrays.asList(open.getStringExtra("aid"), open.getIntExtra("type", 0), open.getStringExtra("title")));

        main.findViewById(R.id.ivHospitalActivity).performClick();
        ArticleListActivity doctors = next(main, ArticleListActivity.class);
        ListView all = listOf(doctors);
        waitUntil(() -> rows(all).size() == 10);
        assertEquals("医生文章", text(doctors.findViewById(R.id.articleListBar), R.id.titleBar_title));
        assertEquals("张明华", text(all.getAdapter().getView(0, null, all), R.id.article_from));

        // article_from 2 with a doctor_id asks for one doctor's articles. Doctor 102 has exactly
        // these three titles, in this order.
        Intent one = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
                .putExtra("article_from", 2).putExtra("doctor_id", "102");
        ListView own = listOf(Robolectric.buildActivity(ArticleListActivity.class, one).setup().get());
        waitUntil(() -> rows(own).equals(Arrays.asList("胆囊结石需要手术吗", "甲状腺结节的随访", "疝气的预防")));
    }

    /** The footer loads the next page while page x num < all_num, then says all is loaded; a pull reloads page 1. */
    @Test
    public void articlePagingAndRefresh() {
        ArticleListActivity articles = open(R.id.hospital_rl_activity, ArticleListActivity.class);
        ListView list = listOf(articles);
        waitUntil(() -> rows(list).size() == 10);
        // The footer is the adapter's last position.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Page 1 × 10 = 10 < 12, so the click fetches page 2 and adds the remaining 2 rows.
        footer.performClick();
        waitUntil(() -> rows(list).size() == 12);
        assertEquals("诊所获评优质服务单位", rows(list).get(11));
        // Now 2 × 10 = 20 is not below 12, so the click only shows the toast, and the count stays
        // at 12 after settling.
        footer.performClick();
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(12, rows(list).size());

        View pull = articles.findViewById(R.id.articlListPrl);
        list.setSelection(0); // back at the top, where a pull starts
        settle();
        // A pull reloads page 1, back to 10 rows. The footer click that follows shows that paging
        // restarted from page 1.
        pull(pull);
        waitForToast("刷新完成");
        assertEquals(10, rows(list).size());
        footer.performClick();
        waitUntil(() -> rows(list).size() == 12);

        // A pull that fails ends, so the next pull refreshes.
        String port = System.getProperty("http.proxyPort");
        // The original port is kept before proxyPort is pointed at port 1, so the app's requests
        // fail to connect and the pull ends in the network-error toast.
        System.setProperty("http.proxyPort", "1");
        list.setSelection(0);
        settle();
        pull(pull);
        waitForToast("联网异常，请检查您的网络设置");
        // The original port is restored, so the next pull reaches the server again.
        System.setProperty("http.proxyPort", port);
        pull(pull);
        waitForToast("刷新完成");
    }

    /** Title, source, read count (counted by the server), date, HTML with its picture; share sends title and link. */
    @Test
    public void articleDetail() {
        ArticleListActivity articles = open(R.id.ivHospitalActivity, ArticleListActivity.class);
        ListView list = listOf(articles);
        waitUntil(() -> rows(list).size() == 10);
        list.getAdapter().getView(0, null, list).findViewById(R.id.article_item_layout).performClick();
        ArticleDetailActivity detail = next(articles, ArticleDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        // Opening the first doctor article, id 301, loads its detail asynchronously; the title
        // marks that loading is done.
        waitUntil(() -> text(root, R.id.article_title).equals("高血压患者的日常饮食"));
        assertEquals("张明华", text(root, R.id.article_from));
        // The screen and the server's row for 301 both show 61, so the shown count is the one the
        // server stored after this view.
        assertEquals("61", text(root, R.id.article_read_num));
        assertEquals(61, article("301").getIntValue("read_num"));
        // The date is formatted with DateUtil, as in the list rows.
        assertEquals(DateUtil.getDateToString(1749900000L), text(root, R.id.article_time));
        TextView content = detail.findViewById(R.id.article_content);
        assertTrue(content.getText().toString().contains("高血压患者的日常饮食：本文介绍"));
        waitForPicture(content);

        // The share text is the title, two spaces, "链接：" and the article's page URL, which is
        // built from id 301.
        assertEquals("高血压患者的日常饮食  链接：http://www.article-site.example/article/301.html",
                share(detail).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The guide list by title; an entry opens its detail with title and content. */
    @Test
    public void serviceGuide() {
        ServiceGuideActivity guide = open(R.id.hospital_rl_service, ServiceGuideActivity.class);
        ListView list = guide.findViewById(R.id.service_guide_list);
        waitUntil(() -> list.getCount() == 3);
        // Position 1 is the second entry. performItemClick passes no view, with position and id
        // both 1.
        assertEquals("预约须知", text(list.getAdapter().getView(1, null, list), R.id.title));
        list.performItemClick(null, 1, 1);
        ServiceGuideDetailActivity detail = next(guide, ServiceGuideDetailActivity.class);
        // The detail screen receives the entry's server id, not its position.
        assertEquals("702", detail.getIntent().getStringExtra("id"));
        waitUntil(() -> text(detail.findViewById(R.id.serviceGuideDetailBar), R.id.titleBar_title).equals("预约须知"));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.serviceGuideDetail).startsWith("请提前一天预约"));
    }

    /** The consult tab's terms link opens the terms, titled and worded by the server. */
    @Test
    public void serviceTerms() {
        // Logging in user 9001 lets the consult tab show the terms link that isShown checks below.
        server.table("users").add(new JSONObject().fluentPut("id", "9001").fluentPut("name", "13800138000")
                .fluentPut("phone", "13800138000").fluentPut("password", "x"));
        WdfApplication.saveUserId("9001");
        WdfApplication.setLogined(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This view switches to the query tab, as homeTab shows, where the terms link sits.
        main.findViewById(R.id.ivFestiveAmd).performClick();
        settle();
        View terms = main.findViewById(R.id.serviceTerms_tv);
        assertTrue(terms.isShown());
        terms.performClick();
        ServiceTermsActivity screen = next(main, ServiceTermsActivity.class);
        waitUntil(() -> text(screen.getWindow().getDecorView(), R.id.serviceTermsTv).startsWith("一、本应用提供的咨询意见仅供参考"));
        assertEquals("服务条款", text(screen.findViewById(R.id.serviceTermsBar), R.id.titleBar_title));
    }

    /**
     * Builds a fresh MainActivity, clicks one of its home shortcuts and returns the screen that
     * click started, built as the given type.
     */
    private static <T extends Activity> T open(int shortcut, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(shortcut).performClick();
        return next(main, type);
    }

    /**
     * Clicks a view and pops the next started intent, asserting its target class. Nothing is
     * built, so the caller stays on `from` and can check several shortcuts in a row.
     */
    private static Intent started(Activity from, int id, Class<?> type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The intent that the title bar's share icon offers in its chooser. */
    private static Intent share(Activity screen) {
        screen.findViewById(R.id.titleBar_rightIv).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and that inner intent is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Waits until the one picture of the HTML has been loaded from the server into the text. */
    private static void waitForPicture(TextView view) {
        waitUntil(() -> {
            ImageSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class);
            // The wait ends only when there is exactly one ImageSpan and its drawable's bounds are
            // 60 wide. Any other span count keeps it waiting.
            return spans.length == 1 && spans[0].getDrawable().getBounds().width() == 60;
        });
    }

    /**
     * Searches the server's articles table linearly by id. It returns null when no row matches,
     * and articleDetail uses it to read the stored read_num.
     */
    private JSONObject article(String id) {
        for (int i = 0; i < server.table("articles").size(); i++) {
            if (server.table("articles").getJSONObject(i).getString("id").equals(id)) {
                return server.table("articles").getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The article list sits inside a PullToRefreshListView, and its adapter belongs to the inner
     * ListView that getRefreshableView returns.
     */
    private static ListView listOf(ArticleListActivity screen) {
        return ((com.zalnetix.patient.widget.refresh.PullToRefreshListView) screen.findViewById(R.id.articlListPrl))
                .getRefreshableView();
    }

    /**
     * Collects the article_name text of every position except the last, the footer. So a size of
     * 10 means ten articles are loaded, and an empty list gives an empty result.
     */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.article_name));
        }
        return titles;
    }
}

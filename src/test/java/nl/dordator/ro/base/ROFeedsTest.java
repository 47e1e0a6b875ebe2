package nl.dordator.ro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Banner;
import nl.dordator.ro.models.News;
import nl.dordator.ro.models.Section;
import nl.dordator.server.ContentServer;

/** The section helper and parser against the content server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ROFeedsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() throws Exception {
        ROHelper.initialize(context);
        ContentServer.start();
        base = context.getString(R.string.base_url);
    }

    @AfterClass
    public static void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void sectionGivesRotatorAndListWithBanner() throws Exception {
        final Object[] result = new Object[1];
        ROSectionHelper helper = new ROSectionHelper();
        helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {
            @Override
            public void onHelperResult(Object object) {
                result[0] = object;
            }

            @Override
            public void onHelperException(Exception e) {
                result[0] = e;
            }
        });
        helper.loadFrontpage(base + "section/nieuws");
        assertTrue(Looper.idleUntil(() -> result[0] != null));
        Section section = (Section) result[0];

        assertEquals(2, section.getRotator().getArticles().size());
        News news = section.getNews();
        assertEquals("Nieuws", news.getPhoneTitle());
        assertEquals("Nieuws uit de regio", news.getTabletTitle());
        assertEquals(4, news.getArticles().size());
        assertEquals(base + "banner/1", ((Banner) news.getArticles().get(2)).getUrl(1));

        Article article = (Article) news.getArticles().get(0);
        assertEquals(101, article.getId());
        assertEquals(51.8131, article.getLocation().getLatitude(), 0);
        assertEquals(base + "img/brug@2x.png", article.getImages().get(0).getPreviewLink());
        assertTrue(article.hasVideo() && article.hasSlideshow() && !article.hasAudio());
        assertEquals("2013", article.getCreated(new SimpleDateFormat("yyyy", Locale.US)));
        assertEquals(base + "article/101/comments", article.getCommentsLink());
        assertEquals("RO Dordrecht", article.getSource().getTitle());
        assertEquals(base + "article/101", article.getSource().getLink(context));
    }
}

package nl.dordator.ro.base;

import static nl.dordator.ro.Fetch.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.dordator.pmkit.PMKitResponse;
import nl.dordator.ro.Fetch;
import nl.dordator.ro.R;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Banner;
import nl.dordator.ro.models.Frontpage;
import nl.dordator.ro.models.Gemist;
import nl.dordator.ro.models.GemistProgram;
import nl.dordator.ro.models.MediaElement;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.News;
import nl.dordator.ro.models.RemoteMenuItem;
import nl.dordator.ro.models.Section;
import nl.dordator.ro.tablet.ROTabletMenuHelper;
import nl.dordator.server.ContentServer;

/** The app's helpers and parsers against the content server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ROFeedsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = Fetch.start();
        base = context.getString(R.string.base_url);
    }

    @AfterClass
    public static void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void sectionGivesRotatorAndListWithBanner() throws Exception {
        Section section = (Section) fetch(new ROSectionHelper(), h -> h.loadFrontpage(base + "section/nieuws"));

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

    @Test
    public void frontPageOfASectionInsertsTheRemoteSection() throws Exception {
        Frontpage page = (Frontpage) fetch(new ROTabletMenuHelper(), h -> h.loadFrontpage(base + "section/nieuws"));

        assertEquals("Verkeer", page.getNavigationItems().get(0).getTitle());
        assertEquals(base + "page/weer", page.getNavigationItems().get(1).getContentLink());
        assertEquals(base + "menubanner", page.getBanner().getUrl());
        assertEquals(base + "stream/radio.mp3", page.getRadio().getAndroidLink());

        RemoteMenuItem remote = page.getPreferences().getMenuItems().get(0);
        Menu.reset(context);
        Menu menu = Menu.getInstance(context);
        menu.addItem(remote.getPosition() - 1, remote);
        assertEquals("Agenda", menu.getMenuItem(1).getTitle());
        assertEquals(base + "section/agenda", menu.getMenuItem(1).getUrl());
        assertEquals(base + "img/icon_agenda.png", remote.getIconLink());
        Menu.reset(context);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gemistProgramListOpensAProgramFeed() throws Exception {
        List<GemistProgram> programs = (List<GemistProgram>) fetch(new ROEpisodeHelper(),
                h -> h.loadPrograms(context.getString(R.string.tv_gemist_programs)));
        assertEquals("[RO Journaal, Rondje Regio]", programs.toString());

        Gemist program = (Gemist) fetch(new ROGemistHelper(), h -> h.loadGemist(programs.get(0).getFeedURL()));
        assertEquals("RO Journaal", program.getTitle());
        assertEquals("Journaal van dinsdag", program.getEpisodes().get(0).getTitle());
        assertEquals(2, program.getEpisodes().size());
        assertEquals(1, program.getRotator().size());
        assertEquals(base + "stream/journaal2.mp4", program.getEpisodes().get(0).getVideoLink());
        assertEquals("2013", program.getEpisodes().get(0).getDateString("yyyy"));

        Gemist all = (Gemist) fetch(new ROGemistHelper(), h -> h.loadGemist(base + "gemist"));
        assertEquals(2, all.getRotator().size());
        assertEquals(3, all.getEpisodes().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void radioListGivesEachStreamForThePhone() throws Exception {
        List<MediaElement> radio = (List<MediaElement>) fetch(new ROMediaHelper("audio"),
                h -> h.loadMedia(base + "media/radio"));

        assertEquals(2, radio.size());
        assertEquals("RO Klassiek", radio.get(1).getName());
        assertEquals("audio", radio.get(1).getType());
        assertEquals(base + "stream/klassiek.mp3", radio.get(1).getPlatform("phone").getMediaLink());
        assertEquals(base + "img/klassiek_staand.png", radio.get(1).getPlatform("tablet").getImageLinkPortrait());
    }

    @Test
    public void registrationIsAnsweredAndRecorded() throws Exception {
        GCMRegistrationHelper helper = new GCMRegistrationHelper(GCMRegistrationHelper.getBaseURL(context));

        PMKitResponse registered = (PMKitResponse) fetch(helper, h -> h.register("token-1", context.getPackageName()));
        assertEquals("OK", registered.getStatus());
        assertEquals("nl.dordator.ro", server.getRegistrations().get("token-1"));

        PMKitResponse unregistered = (PMKitResponse) fetch(helper, h -> h.unregister("token-1", context.getPackageName()));
        assertEquals("OK", unregistered.getStatus());
        assertTrue(server.getRegistrations().isEmpty());
    }
}

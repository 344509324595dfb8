package start;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.activity.GuideActivity;

/** The start as the README runs it: the first start shows the guide, a later one goes straight to the tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuideThenTheTabsAndASecondStartSkipsIt() throws Exception {
        assertEquals(Arrays.asList("SplashActivity", "GuideActivity", "SLMMainActivity"), AppStart.firstStart());
        assertEquals(Arrays.asList("SplashActivity", "SLMMainActivity"), AppStart.launch());
    }

    @Test
    public void theGuideShowsADotForEachPage() {
        GuideActivity guide = open(GuideActivity.class);
        ViewGroup dots = guide.findViewById(id("vg_indicator"));
        assertEquals(3, dots.getChildCount());
    }
}

package start;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.com.cylalix.bleswiping.AppTestBase;

/** The start as the README runs it: the first start shows the guide, a later one goes straight to the tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuideThenTheTabsAndASecondStartSkipsIt() throws Exception {
        assertEquals(Arrays.asList("SplashActivity", "GuideActivity", "SLMMainActivity"), AppStart.firstStart());
        assertEquals(Arrays.asList("SplashActivity", "SLMMainActivity"), AppStart.launch());
    }
}

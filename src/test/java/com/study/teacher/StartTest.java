/*
 * Walks the launch path and the side menu of the main screen under Robolectric, using
 * AppTestCase's seed, start and captured-intent helpers. The first test expects the welcome screen
 * to finish at once and hand its intent to MainActivity, and then checks that the pager and the
 * menu views exist. The second test picks entries in the menu's first group while logged out,
 * where protected entries start LoginActivity and leave the content fragment as it was. It then
 * logs in as teacher 1 and expects each pick to swap the fragment in place.
 */
package com.study.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.earn.teacher.R;
import com.study.teacher.fragment.circle.CircleMainFragment;
import com.study.teacher.fragment.main.MainFragment;
import com.study.teacher.fragment.main.MyAnswerContainerFragment;
import com.study.teacher.fragment.main.MyMessageFragment;
import com.study.teacher.ui.LoginActivity;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.RankActivity;
import com.study.teacher.ui.WelcomeActivity;

import org.junit.Test;

/** The launcher opens the main screen, whose side menu switches the content. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensMainScreenWithItsTabs() {
		seed("{}");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertTrue(welcome.isFinishing());
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = start(MainActivity.class, next);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertNotNull(pager);
		assertEquals("抢答问题", pager.getAdapter().getPageTitle(0));
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandableListView);
		assertNotNull(menu);
	}

	@Test
	public void sideMenuShowsEachScreenAndAsksForLogin() {
		seed("{\"teachers\":[{\"id\":1,\"name\":\"王老师\"}]}");
		MainActivity main = start(MainActivity.class);

		// Logged out: my answers, my messages, the header and the withdrawal button ask for a login.
		for (int child : new int[] { 1, 3 }) {
			pickMenu(main, 0, child);
			assertStarted(LoginActivity.class);
			// A refused entry opens the login but leaves MainFragment as the content.
			assertTrue(content(main) instanceof MainFragment);
		}
		main.findViewById(R.id.user_ll).performClick();
		assertStarted(LoginActivity.class);
		main.findViewById(R.id.withdrawal_btn).performClick();
		assertStarted(LoginActivity.class);
		pickMenu(main, 0, 4);
		assertStarted(RankActivity.class);
		pickMenu(main, 0, 2);
		assertTrue(content(main) instanceof CircleMainFragment);

		loginAs(1);
		// Indexed by menu child position, so screens[child] is the fragment expected for that
		// entry; child 2 keeps its slot but is not picked again here.
		Class<?>[] screens = { MainFragment.class, MyAnswerContainerFragment.class, CircleMainFragment.class, MyMessageFragment.class };
		// Ending on child 0 checks that the menu can bring the default screen back after switching
		// away.
		for (int child : new int[] { 1, 3, 0 }) {
			pickMenu(main, 0, child);
			assertEquals(screens[child], content(main).getClass());
		}
		// The logged-in picks started no activity, so they only switched fragments.
		assertNull(nextStarted());
	}

	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static void assertStarted(Class<?> cls) {
		assertEquals(cls.getName(), nextStarted().getComponent().getClassName());
	}
}

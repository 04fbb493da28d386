package com.study.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.earn.teacher.R;
import com.study.teacher.ui.MainActivity;
import com.study.teacher.ui.WelcomeActivity;

import org.junit.Test;

/** The launcher opens the main screen, whose side menu switches the content. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensMainScreenWithItsTabs() {
		seed("{\"students\":[{\"id\":1,\"name\":\"小明\"}],\"questions\":[{\"id\":1,\"studentId\":1,\"grade\":\"PRIMARY_SCHOOL\",\"subject\":\"MATHEMATICS\",\"status\":\"READY\",\"gold\":5,\"title\":\"1+1=?\"}]}");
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
}

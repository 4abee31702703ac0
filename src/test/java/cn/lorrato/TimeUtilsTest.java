package cn.lorrato;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.lorrato.util.TimeUtils;

/** TimeUtils reads the clock through System.currentTimeMillis: instrumented, it follows the test's clock. */
@Config(instrumentedPackages = "cn.lorrato.util")
public class TimeUtilsTest extends AppTestBase {

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** The wording of how long ago a tag was refreshed, as the clock moves on. */
	@Test
	public void refreshTimeWording() {
		TimeUtils time = TimeUtils.getInstance(null);
		assertEquals("刷新试试吧", time.getTime("never_refreshed"));

		time.setTime("4_12");
		long passed = 0;
		String[][] cases = {
				{ String.valueOf(30 * 1000), "刚刚" },
				{ String.valueOf(150 * 1000), "3分钟前" },
				{ String.valueOf(59 * MINUTE), "59分钟前" },
				{ String.valueOf(2 * HOUR + 20 * MINUTE), "2小时前" },
				{ String.valueOf(23 * HOUR), "23小时前" },
				{ String.valueOf(3 * DAY), "3天前" },
				{ String.valueOf(7 * DAY + HOUR), "1个星期前" },
				{ String.valueOf(10 * DAY), "已经很久了" } };
		for (String[] c : cases) {
			long at = Long.parseLong(c[0]);
			advance(at - passed);
			passed = at;
			assertEquals(c[1], time.getTime("4_12"));
		}
	}
}

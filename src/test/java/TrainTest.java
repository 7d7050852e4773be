/*
 * Booking tests over Lines connections: a command line is followed by its arguments, listings end
 * with over and so are read with list, while booking, cancelling and errors give one line read
 * with ask.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

//每个测试用自己的日期，互不占座
class TrainTest {
	static final String HEAD = "车次  出发时刻 抵达时刻";

	//走完订票的三步，返回最后的结果
	static String book(Lines c, String from, String to, String train, String date, String seat, String user) throws Exception {
		c.list("reserve", from, to);
		c.list(train, date);
		return c.ask(seat, user);
	}

	@Test
	void checkCityListsMatchingStations() throws Exception {
		try(Lines c = new Lines()) {
			assertEquals(List.of("北京", "南京"), c.list("check_city", "京"));
		}
	}

	@Test
	void reserveThenView() throws Exception {
		try(Lines c = new Lines()) {
			c.list("reserve", "北京", "上海");
			assertEquals(List.of(), c.list("G3", "2027-02-30")); //不是日期：回答over，之后的命令照常
			assertEquals(List.of(HEAD, "G1 08:00:00 12:40:00", "G3 14:00:00 18:50:00"), c.list("reserve", "北京", "上海"));
			assertEquals(List.of("01A", "01B", "01C"), c.list("G3", "2027-01-01"));
			assertEquals("reserve successfully", c.ask("01B", "wang"));
			List<String> view = c.list("view", "wang");
			assertEquals(2, view.size());
			// The booking appears on the second line of the view with amount 553, both stations,
			// the train and the seat.
			assertTrue(view.get(1).endsWith(" booked 553 北京 上海 G3 01B"), view.get(1));
		}
	}

	@Test
	void seatIsSoldOncePerStretch() throws Exception {
		try(Lines c = new Lines()) {
			assertEquals("reserve successfully", book(c, "北京", "济南", "G1", "2027-01-02", "01A", "a"));
			c.list("reserve", "天津", "南京");
			// 01A is missing because the Tianjin–Nanjing stretch overlaps the Beijing–Jinan
			// booking, yet user b asks for it anyway.
			assertEquals(List.of("01B", "01C"), c.list("G1", "2027-01-02"));
			assertEquals("the seat is not available", c.ask("01A", "b"));
			// Jinan–Shanghai does not overlap Beijing–Jinan, so the same seat sells again.
			assertEquals("reserve successfully", book(c, "济南", "上海", "G1", "2027-01-02", "01A", "b"));
			assertEquals("the seat is not available", book(c, "北京", "济南", "G1", "2027-01-02", "09Z", "b"));
			// Stations given in reverse order are refused with their own message.
			assertEquals("the train does not run this way", book(c, "上海", "北京", "G1", "2027-01-02", "01C", "b"));
		}
	}

	@Test
	void cancelRefundsAndFreesTheSeat() throws Exception {
		try(Lines c = new Lines()) {
			// Cancelling with nothing booked gives a one-line refusal, not a listing.
			assertEquals("no ticket to cancel", c.ask("cancel", "zhao"));
			assertEquals("reserve successfully", book(c, "上海", "天津", "D7", "2027-01-03", "01C", "zhao"));
			assertEquals("cancel successfully", c.ask("cancel", "zhao"));
			assertTrue(c.list("view", "zhao").get(1).contains(" refunded 320 上海 天津 D7 01C"));
			assertEquals("reserve successfully", book(c, "南京", "济南", "D7", "2027-01-03", "01C", "qian"));
		}
	}

	@Test
	void twoConnectionsKeepTheirOwnAnswers() throws Exception {
		try(Lines first = new Lines(); Lines second = new Lines()) {
			assertEquals(List.of("天津"), first.list("check_city", "津"));
			assertEquals(List.of(HEAD, "D7 09:00:00 10:30:00"), second.list("check_train", "上海", "南京"));
		}
	}
}

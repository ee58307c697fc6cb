package com.cw.gamebox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cw.gamebox.R;
import com.cw.gamebox.model.Dynamic.DynamicComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of the comment flow and the tag cloud: single-line with their ellipsis or "more" tag,
 * measured again as each layout pass does, and wrapped over lines.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleLineRowsTest {

	private static final int WIDTH = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
	private static final int HEIGHT = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	@Test
	public void commentRowKeepsOneEllipsis() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlexCommentView row = new FlexCommentView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.flexSingleLine, "true").addAttribute(R.attr.flexShowEllipsis, "true").build());
		List<DynamicComment> comments = new ArrayList<DynamicComment>();
		for (int i = 0; i < 6; i++) {
			comments.add(new DynamicComment(i, "第" + i + "条评论，写得很长很长", 0, 0));
		}
		row.setComments(comments);
		for (int pass = 0; pass < 3; pass++) {
			row.measure(WIDTH, HEIGHT);
		}
		assertEquals(comments.size() + 1, row.getChildCount());
	}

	@Test
	public void tagRowKeepsOneMoreTag() {
		TagCloudView row = tagRow(6);
		for (int pass = 0; pass < 3; pass++) {
			row.measure(WIDTH, HEIGHT);
		}
		assertEquals(6 + 1, row.getChildCount());
	}

	/** Tags cut from a row with its "more" tag leave no room behind them, so the "more" tag shows in the row. */
	@Test
	public void cutTagRowShowsItsMoreTagInView() {
		TagCloudView row = tagRow(6);
		row.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), HEIGHT);
		View more = row.findViewWithTag(-1);
		assertTrue(more.getLeft() > 0);
		assertTrue(more.getRight() + " past 80", more.getRight() <= 80);
	}

	/** A row whose tags all fit still holds its last "more" tag, which takes a new background too. */
	@Test
	public void tagRowTakesANewBackgroundAfterItsTagsFit() {
		TagCloudView row = tagRow(2);
		row.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), HEIGHT);
		row.measure(WIDTH, HEIGHT);
		row.setBackground(android.R.drawable.btn_default);
		assertEquals(3, row.getChildCount());
	}

	/** A first comment or tag wider than the view starts the first line instead of leaving it empty. */
	@Test
	public void wrappedRowsStartWithTheFirstItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlexCommentView comments = new FlexCommentView(activity);
		List<DynamicComment> list = new ArrayList<DynamicComment>();
		list.add(new DynamicComment(1, "一条很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长的评论", 0, 0));
		comments.setComments(list);
		comments.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), HEIGHT);
		View first = comments.getChildAt(0);
		assertTrue(first.getBottom() > 0);
		assertTrue(first.getTop() < first.getMeasuredHeight());

		TagCloudView tags = new TagCloudView(activity);
		TagCloudView.TagItem tag = new TagCloudView.TagItem();
		tag.setText("一个很长很长很长很长的标签");
		tags.setTags(Collections.singletonList(tag));
		tags.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY), HEIGHT);
		assertTrue(tags.getChildAt(0).getTop() < tags.getChildAt(0).getMeasuredHeight());
	}

	private static TagCloudView tagRow(int count) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TagCloudView row = new TagCloudView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.tcvSingleLine, "true").addAttribute(R.attr.tcvShowEndText, "true").build());
		List<TagCloudView.TagItem> tags = new ArrayList<TagCloudView.TagItem>();
		for (int i = 0; i < count; i++) {
			TagCloudView.TagItem tag = new TagCloudView.TagItem();
			tag.setText("标签" + i);
			tags.add(tag);
		}
		row.setTags(tags);
		return row;
	}
}

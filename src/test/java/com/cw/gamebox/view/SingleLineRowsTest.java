package com.cw.gamebox.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cw.gamebox.R;
import com.cw.gamebox.model.Dynamic.DynamicComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The single-line rows of the comment flow and the tag cloud with their ellipsis or "more" tag,
 * measured again as each layout pass does.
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
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TagCloudView row = new TagCloudView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.tcvSingleLine, "true").addAttribute(R.attr.tcvShowEndText, "true").build());
		List<TagCloudView.TagItem> tags = new ArrayList<TagCloudView.TagItem>();
		for (int i = 0; i < 6; i++) {
			TagCloudView.TagItem tag = new TagCloudView.TagItem();
			tag.setText("标签" + i);
			tags.add(tag);
		}
		row.setTags(tags);
		for (int pass = 0; pass < 3; pass++) {
			row.measure(WIDTH, HEIGHT);
		}
		assertEquals(tags.size() + 1, row.getChildCount());
	}
}

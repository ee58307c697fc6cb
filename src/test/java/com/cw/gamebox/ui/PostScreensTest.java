/*
 * Drives the post screens the way the app starts them: EssayInfoActivity through openById, the
 * reply list through startWithCommentId, and the editor through startWithCircle or
 * startWithRegion. Each intent is read back from a host activity's shadow and then built. Checks
 * wait on shown text and then read the server's stored posts, comments, replies, uploads and
 * request log to confirm what was sent. FakeMediaStore is registered as the MediaStore provider so
 * that the photo picker lists one gallery photo, and photoFile writes the small JPEGs the editor
 * uploads. The 600 ms looper idles let delayed main-thread work finish before the next step.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.shows;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.UploadFileBean;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.ui.view.EssayImagesUploadView;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Posts: the detail page, its comments and likes, the editor and the photo picker, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen, so the detail page's comment list has room for a second comment.
@Config(application = GameBoxApplication.class, qualifiers = "w360dp-h800dp")
public class PostScreensTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		login(server, "player1");
	}

	@After
	public void tearDown() {
		// Glide is torn down before the server stops, so no image load outlives the test.
		Glide.tearDown();
		stopServer(server);
	}

	/** Opens post 701 the way the message list and the web pages do (openById). */
	private EssayInfoActivity openPost() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EssayInfoActivity.openById(host, 701, "0");
		Intent started = shadowOf(host).getNextStartedActivity();
		final EssayInfoActivity activity = Robolectric.buildActivity(EssayInfoActivity.class, started).setup().get();
		// The body text arrives from the server after setup, so the caller receives a post that
		// has already loaded.
		await("post content", () -> shows(activity.getWindow().getDecorView(), "先把主城升到10级"));
		return activity;
	}

	@Test
	public void postOpensWithItsContent() throws Exception {
		EssayInfoActivity activity = openPost();
		// The comment list loads separately from the post body, so it is waited for on its own.
		await("its comment", () -> shows(activity.getWindow().getDecorView(), "写得好，收藏了。"));
	}

	@Test
	public void postedCommentShowsUpInTheList() throws Exception {
		final EssayInfoActivity activity = openPost();
		// Comments must have loaded before the dialog opens, so the new comment joins an already
		// filled list.
		await("comments loaded", () -> shows(activity.getWindow().getDecorView(), "写得好，收藏了。"));
		// The bottom comment button opens the comment dialog.
		click(activity.findViewById(R.id.btn_article_bottom_comment));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		((EditText) dialog.findViewById(R.id.edit_comment)).setText("新手求带");
		click(dialog.findViewById(R.id.btn_publish));
		await("comment in the list", () -> shows(activity.getWindow().getDecorView(), "新手求带"));
		JSONArray comments = server.getData().array("postcomments");
		// The stored comments are appended in order, so the last one is the comment just
		// published.
		JSONObject last = comments.getJSONObject(comments.length() - 1);
		assertEquals(701, last.getInt("articleid"));
		assertEquals(1001, last.getInt("userid"));
		// The count on the comment button goes from the seeded 1 to 2.
		assertEquals("2", ((TextView) activity.findViewById(R.id.btn_article_bottom_comment_ic)).getText().toString());
	}

	@Test
	public void replyToCommentIsCountedUnderIt() throws Exception {
		final EssayInfoActivity activity = openPost();
		await("comments loaded", () -> shows(activity.getWindow().getDecorView(), "写得好，收藏了。"));
		// findViewById returns the first reply button in the tree, which belongs to the first
		// comment, 写得好，收藏了。.
		click(activity.findViewById(R.id.item_reply_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_comment)).setText("我也这么觉得");
		click(dialog.findViewById(R.id.btn_publish));
		// The comment already has one reply, so a count of two shows the new reply was added under
		// it.
		await("reply not counted", () -> shows(activity.getWindow().getDecorView(), "查看全部2条回复"));
	}

	/** The reply list, opened as the message list opens it, closes on its back button. */
	@Test
	public void replyListBackButtonClosesIt() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the replies to comment 751 of post 701, as the message list does.
		ArticleReplyListActivity.startWithCommentId(host, 701, 751, "0");
		final ArticleReplyListActivity replies = Robolectric.buildActivity(ArticleReplyListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		await("its reply", () -> shows(replies.getWindow().getDecorView(), "谢谢支持！"));
		click(replies.findViewById(R.id.btn_public_topbar_back));
		assertTrue(replies.isFinishing());
	}

	/** Flipping the order while the next page loads keeps the list, its order and no spinner. */
	@Test
	public void sortFlipWhileTheNextPageLoadsKeepsTheList() throws Exception {
		// A page size of 20 with 25 added replies makes the replies span two pages.
		server.getData().settings().put("pagesize", 20);
		for (int i = 0; i < 25; i++) {
			server.getData().add("replies", new JSONObject().put("replyid", 9000 + i).put("kind", "post")
					.put("commentid", 751).put("userid", 1002).put("content", "第" + i + "楼").put("time", "2024-03-11 12:00:00")
					.put("likes", 0).put("likers", new JSONArray()));
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ArticleReplyListActivity.startWithCommentId(host, 701, 751, "0");
		final ArticleReplyListActivity replies = Robolectric.buildActivity(ArticleReplyListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		final View screen = replies.getWindow().getDecorView();
		await("first page", () -> shows(screen, "谢谢支持！"));
		// 600 ms of looper time lets delayed work from the first load finish before the header is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// the header holds the comment, with the order control beside "全部回复"
		assertTrue(shows(screen, "写得好，收藏了。") && replies.findViewById(R.id.item_title_btn_txt).isShown());
		// The request count taken now lets the wait below require at least one more reply request,
		// which proves that the next page was asked for.
		final int sent = replyRequests();
		final ListView list = (ListView) replies.findViewById(R.id.article_reply_list);
		// The first page's count has to change before the final count is trusted.
		final int firstPage = list.getAdapter().getCount();
		// the list's scroll asks for the next page, and the order is flipped before it comes
		replies.loadNextPage();
		// The flip happens while the next-page request is still outstanding.
		assertTrue(replies.findViewById(R.id.item_title_btn_txt).performClick());
		await("next page", () -> replyRequests() > sent && list.getAdapter().getCount() > 2
				&& list.getAdapter().getCount() != firstPage);
		// header, footer and all 26 replies
		assertEquals(2 + 26, list.getAdapter().getCount());
		// The control reads 讨论正序 after a single flip.
		assertEquals("讨论正序", ((TextView) replies.findViewById(R.id.item_title_btn_txt)).getText().toString());
		// No refresh spinner is left running after the overlapping requests.
		assertFalse(((SwipeRefreshLayout) replies.findViewById(R.id.refresh_layout)).isRefreshing());
	}

	/**
	 * Counts the logged API requests whose path ends in /comment/replies; an entry without a path
	 * gives an empty string and is not counted.
	 */
	private int replyRequests() {
		int n = 0;
		JSONArray requests = server.getData().array("apirequests");
		for (int i = 0; i < requests.length(); i++) {
			n += requests.optJSONObject(i).optString("path").endsWith("/comment/replies") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void likeCountsOnce() throws Exception {
		final EssayInfoActivity activity = openPost();
		final TextView goods = activity.findViewById(R.id.btn_article_bottom_goods);
		// Post 701 starts with one like.
		assertEquals("1", goods.getText().toString());
		click(goods);
		final JSONObject post = server.getData().find("posts", "articleid", "701");
		// Both the stored count and the button must reach 2; the server is checked first, and the
		// text then follows it.
		await("like stored", () -> post.getInt("likes") == 2 && "2".contentEquals(goods.getText()));
		// A second tap takes the like back rather than counting it twice.
		click(goods);
		await("like taken back", () -> post.getInt("likes") == 1 && "1".contentEquals(goods.getText()));
	}

	/**
	 * Post 704 belongs to player1 (1001) and sits in circle 0, which gives the menu its delete
	 * item.
	 */
	@Test
	public void ownPostWithoutCircleOffersDeletion() throws Exception {
		server.getData().add("posts", new JSONObject().put("articleid", 704).put("type", 1).put("userid", 1001)
				.put("gamecircleid", 0).put("title", "随手记").put("content", "今天只记一笔。").put("date", "2024-03-12 10:00:00"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EssayInfoActivity.openById(host, 704, "0");
		final EssayInfoActivity activity = Robolectric.buildActivity(EssayInfoActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		await("post content", () -> shows(activity.getWindow().getDecorView(), "今天只记一笔。"));
		click(activity.findViewById(R.id.btn_public_topbar_menu));
		// The menu item opens a confirmation dialog and does not delete at once.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_article_menu_delete));
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否删除该动态？"));
	}

	@Test
	public void publishedPostWithUploadedImageIsInItsCircle() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GameCircle circle = new GameCircle(server.getData().find("circles", "gamecircleid", "801"));
		EssayEditActivity.startWithCircle(host, circle, "0");
		final EssayEditActivity editor = Robolectric.buildActivity(EssayEditActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		((EditText) editor.findViewById(R.id.edit_txt)).setText("今天抽到了神将");
		// An 8×8 JPEG in the cache directory, written by photoFile.
		File photo = photoFile("shot.jpg");
		// onPhotosSelected is handed the file directly, without going through the picker, and the
		// editor starts uploading it.
		editor.onPhotosSelected(java.util.Collections.singletonList(photo));
		final JSONArray uploads = server.getData().array("uploads");
		// the server stores the file before its answer reaches the editor: wait for the editor's side too
		final List<UploadFileBean> files = ((EssayImagesUploadView) editor.findViewById(R.id.essay_images)).getUploadFileBeanList();
		await("image uploaded", () -> uploads.length() == 1 && files.size() == 1 && files.get(0).getUploadState() == 1);
		// Lets delayed work after the upload settle before publishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// btn_right is the editor's publish button.
		editor.findViewById(R.id.btn_right).performClick();
		await("post stored", () -> server.getData().find("posts", "content", "今天抽到了神将") != null);
		// The editor closes itself once the post is stored.
		await("editor not closed", editor::isFinishing);
		JSONObject post = server.getData().find("posts", "content", "今天抽到了神将");
		assertEquals(801, post.getInt("gamecircleid"));
		// The post's first image URL equals the URL the server recorded for the upload, so the
		// editor sent the uploaded address and not the local path.
		assertEquals(uploads.getJSONObject(0).getString("url"), post.getJSONArray("images").getJSONObject(0).getString("url"));
	}

	@Test
	public void emptyPostIsRefusedWithTheEditorsTip() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EssayEditActivity.startWithRegion(host, "0");
		EssayEditActivity editor = Robolectric.buildActivity(EssayEditActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// The post count is taken before the click, so the check below can show that nothing was
		// added.
		int posts = server.getData().array("posts").length();
		click(editor.findViewById(R.id.btn_right));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals("没有发现任何内容", ((TextView) tip.findViewById(R.id.tips_dialog_message)).getText().toString());
		// the refusal comes before any request: nothing is stored
		assertEquals(posts, server.getData().array("posts").length());
	}

	@Test
	public void photoPickerHandsThePickedPhotosToTheEditor() throws Exception {
		final File photo = photoFile("gallery.jpg");
		// The provider reads the path from this static field, so it is set before the provider is
		// registered.
		FakeMediaStore.path = photo.getAbsolutePath();
		// Registering under MediaStore.AUTHORITY routes the picker's gallery queries to
		// FakeMediaStore.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EssayEditActivity.startWithRegion(host, "0");
		final EssayEditActivity editor = Robolectric.buildActivity(EssayEditActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();

		// The image button starts the photo picker, and the picker is built from that intent.
		click(editor.findViewById(R.id.choice_media_image_btn));
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(SelectPhotosActivity.class.getName(), pick.getComponent().getClassName());
		final SelectPhotosActivity picker = Robolectric.buildActivity(SelectPhotosActivity.class, pick).setup().get();
		final ListView grid = picker.findViewById(R.id.select_photo_gridview);
		// The grid needs its single row, and that row's second child, the gallery photo, visible
		// before anything is tapped.
		await("gallery listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1
				&& ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(1).getVisibility() == View.VISIBLE);
		// the album button opens the album list
		click(picker.findViewById(R.id.select_album_btn));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.select_album_listview).getVisibility());
		// Pressing the album button a second time closes the album list again.
		click(picker.findViewById(R.id.select_album_btn));
		// Row 0 holds the camera tile and then the gallery photo; a tap previews it (as a file:// address, the image loader's), its check box picks it.
		View row = grid.getAdapter().getView(0, null, grid);
		click(((ViewGroup) row).getChildAt(1).findViewById(R.id.media_image));
		assertEquals("file://" + photo.getAbsolutePath(),
				shadowOf(picker).getNextStartedActivity().getStringArrayListExtra("photo").get(0));
		click(((ViewGroup) row).getChildAt(1).findViewById(R.id.media_check));
		// The done button counts the picked photos out of the 9 allowed.
		assertEquals("完成1/9", ((TextView) picker.findViewById(R.id.btn_right)).getText().toString());
		picker.findViewById(R.id.btn_right).performClick();

		// Finishing the picker passes the picked photo back to the editor.
		assertTrue(picker.isFinishing());
		EssayImagesUploadView attached = editor.findViewById(R.id.essay_images);
		assertEquals(1, attached.getUploadFileBeanList().size());
		// The editor keeps the local path of the picked photo.
		assertEquals(photo.getAbsolutePath(), attached.getUploadFileBeanList().get(0).getLocalPath());
		// Picking a photo starts its upload, and the server stores it exactly once.
		await("picked photo uploaded", () -> server.getData().array("uploads").length() == 1);
	}

	/**
	 * Writes an 8×8 ARGB bitmap as a JPEG at quality 90 into the app's cache directory, replacing
	 * any file with the same name. try-with-resources closes the stream even if compress throws.
	 */
	static File photoFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The device gallery: one photo in one album. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself; the test sets the path before
		 * registering it.
		 */
		public static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the projection as its columns, so it holds exactly the columns that
			// were asked for.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!uri.toString().contains("images")) {
				return cursor;
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				// DATA gets the file path and SIZE its length in bytes; BUCKET_ID gets the fixed
				// 7; every other column, the album name among them, gets "Camera". Together these
				// put the one photo in one album.
				row[i] = column.equals(MediaStore.Images.Media.DATA) ? path
						: column.equals(MediaStore.Images.Media.SIZE) ? new File(path).length()
						: column.equals(MediaStore.Images.Media.BUCKET_ID) ? 7L : "Camera";
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The provider is read-only: getType and insert return null, while delete and update
			// report 0 rows.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

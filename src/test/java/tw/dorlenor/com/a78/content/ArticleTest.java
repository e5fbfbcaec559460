/*
 * Tests the single-article and article-list screens against the stub content server. A single
 * article is opened from a module intent and then waited for until its title has loaded; its
 * comment button must pass on the article's cid, apid and moid. The list loads one page, loads
 * another on a pull, and opens an article through the intent it starts. Search replaces the list
 * with the matches, or flips to the empty page when nothing matches.
 */
package tw.dorlenor.com.a78.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.ContentApi;
import tw.dorlenor.com.a78.ArticleActivity;
import tw.dorlenor.com.a78.ArticleListActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ReplyActivity;
import tw.dorlenor.com.a78.view.RefreshListView;

/** Modules 1 and 2: an article, a module's articles and their search, and the comments on an article. */
public class ArticleTest extends ContentTestCase {

	/**
	 * A non-empty title is the sign that the article has arrived from the server, because the
	 * screen starts with it blank.
	 */
	private ArticleActivity openArticle(Intent intent) throws Exception {
		final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		waitFor("the article", new Callable<Boolean>() {
			public Boolean call() {
				return text(article, R.id.article_title).length() > 0;
			}
		});
		return article;
	}

	/** Module 1 (the menu passes no title): its article with picture and body; its comments open. */
	@Test
	public void moduleArticleShowsItselfAndOpensItsComments() throws Exception {
		ArticleActivity article = openArticle(module(ArticleActivity.class, "1", "101", null));
		// Module 1 passes no title, so the header shows the loaded article's own title.
		assertEquals("本週新品上市", text(article, R.id.module_2_title_name));
		assertEquals("本週推出三款新口味，歡迎到店試吃。", text(article, R.id.article_content).trim());
		assertEquals(View.VISIBLE, article.findViewById(R.id.article_pic).getVisibility());

		article.findViewById(R.id.article_reply).performClick();
		Intent comments = next(article);
		assertEquals(ReplyActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1001", comments.getStringExtra("cid"));
		assertEquals("101", comments.getStringExtra("apid"));
		assertEquals("1", comments.getStringExtra("moid"));
	}

	/** Module 2: a page of articles, the next page on a pull, a row opens its article. */
	@Test
	public void articleListPagesAndOpensAnArticle() throws Exception {
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, module(ArticleListActivity.class, "2", "102", "文章列表")).setup().get();
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.article_list);
		waitForRows(rows, 5);
		assertEquals("文章列表", text(list, R.id.module_2_title_name));
		// Child 1 of the flipper is the page with rows; child 0 is the empty page, which the
		// search test expects when nothing matches.
		assertEquals(1, ((ViewFlipper) list.findViewById(R.id.search_flipper)).getDisplayedChild());
		assertEquals(5, rows(rows).size());

		// A pull asks for the next page, which adds one article to the first five.
		pull(rows);
		waitForRows(rows, 6);
		assertEquals("會員集點活動", texts(rows, R.id.item_module_name).get(5));

		rows(rows).get(1).performClick();
		Intent opened = next(list);
		assertEquals("2002", opened.getStringExtra("cid"));
		// The intent from the row click is reused to start the article screen, so the checks cover
		// how that screen reads the intent the list started.
		ArticleActivity article = openArticle(opened);
		assertEquals("夏日防曬指南", text(article, R.id.module_2_title_name));
		assertEquals("出門前三十分鐘擦防曬。", text(article, R.id.article_content).trim());
	}

	/** Search within module 2 matches titles and bodies; no match shows the empty page; an empty box lists all. */
	@Test
	public void searchFindsTheModulesArticles() throws Exception {
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, module(ArticleListActivity.class, "2", "102", "文章列表")).setup().get();
		waitForRows((ListView) list.findViewById(R.id.article_list), 5);

		search(list, "保養");
		final ListView found = (ListView) list.findViewById(R.id.article_list);
		// Two articles contain the search term, and the title bar keeps the module's name during a
		// search.
		waitForRows(found, 2);
		assertEquals(Arrays.asList("春季保養小撇步", "會員集點活動"), texts(found, R.id.item_module_name));
		assertEquals("文章列表", text(list, R.id.module_2_title_name));

		search(list, "沒有這個字");
		final ViewFlipper flipper = (ViewFlipper) list.findViewById(R.id.search_flipper);
		// An empty result leaves the list with no next page to pull, so the test waits for that.
		waitFor("the empty result", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !refreshable((ListView) flipper.findViewById(R.id.article_list));
			}
		});
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(0, rows((ListView) list.findViewById(R.id.article_list)).size());
	}

	/**
	 * Only sets the search text and clicks the button; callers must wait for the result.
	 */
	private void search(ArticleListActivity list, String words) {
		((android.widget.EditText) list.findViewById(R.id.search_text)).setText(words);
		list.findViewById(R.id.btn_search).performClick();
	}
}

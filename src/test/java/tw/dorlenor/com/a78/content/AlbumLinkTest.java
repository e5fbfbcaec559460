/*
 * Opens the album and recommended-links screens with a module intent and waits for their lists to
 * load from the stub server. It then clicks an item and checks the intent that screen starts next.
 * The album passes the whole set of pictures and captions with the index of the clicked picture,
 * so the gallery can start at that picture. A link passes its address and title to the web viewer.
 */
package tw.dorlenor.com.a78.content;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import tw.dorlenor.com.a78.AlbumActivity;
import tw.dorlenor.com.a78.ImageActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.RecoLinkActivity;
import tw.dorlenor.com.a78.WebViewActivity;

/** Module 4 (the album) and module 11 (recommended links). */
public class AlbumLinkTest extends ContentTestCase {

	/** The album's pictures; a picture opens the gallery at it, with every picture and caption. */
	@Test
	public void albumOpensTheGalleryAtThePicture() throws Exception {
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, module(AlbumActivity.class, "4", "104", "相簿")).setup().get();
		final GridView grid = (GridView) album.findViewById(R.id.album_grid);
		waitFor("the pictures", new Callable<Boolean>() {
			public Boolean call() {
				// The grid is filled after the server answers, so the test polls until the adapter
				// holds all three pictures.
				return grid.getAdapter().getCount() == 3;
			}
		});
		assertEquals("相簿", text(album, R.id.module_2_title_name));

		// Clicks position 2, the third picture; the gallery intent should carry that same index.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
		Intent gallery = next(album);
		assertEquals(ImageActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getIntExtra("index", -1));
		assertEquals(Arrays.asList("門市外觀", "店內一隅", "招牌甜點"), gallery.getStringArrayListExtra("title"));
		// Index 2 of the image list is the third picture, whose file name ends in 3, which shows
		// the lists keep the grid's order.
		assertEquals(stub.base() + "/files/album_3.png", gallery.getStringArrayListExtra("image").get(2));
	}

	/** The links with their titles; a link opens in the web viewer. */
	@Test
	public void linkOpensInTheWebViewer() throws Exception {
		RecoLinkActivity links = Robolectric.buildActivity(RecoLinkActivity.class, module(RecoLinkActivity.class, "11", "111", "推薦連結")).setup().get();
		ListView list = (ListView) links.findViewById(R.id.reco_link_list);
		waitForRows(list, 2);
		assertEquals(Arrays.asList("官方網站", "線上型錄"), texts(list, R.id.item_module_name));

		// Clicks the second link, so the web viewer must get the second link's address and its
		// title.
		list.performItemClick(rows(list).get(1), 1, 0);
		Intent web = next(links);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(stub.base() + "/files/catalog.html", web.getStringExtra("url"));
		assertEquals("線上型錄", web.getStringExtra("title"));
	}
}

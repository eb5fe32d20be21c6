/*
 * Drives the document scanner's screens under Robolectric with native graphics, against a
 * workspace that setUp points at the app's files folder. Each test lays out real project folders,
 * each with a page_config.txt holding width:height in points and page files whose "N###" prefix
 * gives their order. It then clicks through lists, dialogs, menus and activity results and checks
 * the files, PDFs, intents and toasts that follow. Other apps are modelled by packages or intent
 * filters added to the shadow package manager, and background work is awaited by idling the main
 * looper in a polling loop.
 */
package com.bravimex.camera.docscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The native scanner run from its screens, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

	/**
	 * The running application, cast so the tests can read projectList, captureFile and the
	 * selected project.
	 */
	private PDFApplication app;
	/**
	 * The app's files folder, which every test uses as the scanner's workspace.
	 */
	private File workspace;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps its roots in a static map, which outlives each test's data folder.
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// The field is private and static, so reflection must open it before the map can be
		// cleared.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		app = (PDFApplication) RuntimeEnvironment.getApplication();
		// Granted up front so no screen stops to ask for storage access.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		workspace = app.getFilesDir();
		// commit rather than apply, so the workspace path is stored before any activity reads it.
		app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString("workspace_uri", workspace.getPath()).commit();
	}

	// Project list
	@Test
	public void listShowsFoldersThenFilesAndHidesWorkingOnes() throws Exception {
		ProjectListActivity list = startList();
		// An empty workspace shows the no-files hint as a toast.
		assertEquals(app.getString(R.string.no_files_plus), ShadowToast.getTextOfLatestToast());

		project("House Papers", "612:792", "a.jpg", "b.txt");
		write(new File(workspace, "Beta.pdf"), "%PDF");
		// Working folders that the list must hide.
		for (String dir : new String[] {"_compile", "_quick", "_temp", "ocr_langs", "Raw Scans", "cache", "audio"}) new File(workspace, dir).mkdir();
		// Working and side files that the list must hide, including the project's own .pds record.
		for (String f : new String[] {"tmpexport.tmp", "x.aacfi", "354_var_package.wvp", "House Papers.pds", "tmp.pdf", "x.pdb", "x.png"}) write(new File(workspace, f), "x");
		list = startList();
		// Only the project folder and the PDF remain, with the folder first.
		assertEquals(Arrays.asList("House Papers", "Beta.pdf"), names(app.projectList));
		// page_config.txt is not a page: the folder holds three files but counts as two pages.
		assertEquals(2, app.projectList.get(0).getPageCount());
		RecyclerView rv = list.findViewById(R.id.my_recycler_view);
		assertEquals(2, rv.getAdapter().getItemCount());

		// At the default 320dp width the name breaks only between words, and the row's buttons show whole.
		View row = rv.findViewHolderForAdapterPosition(0).itemView;
		assertEquals(320, row.getWidth());
		android.text.Layout name = ((TextView) row.findViewById(R.id.project_name)).getLayout();
		assertTrue(name.getLineCount() <= 2);
		// Every line but the last must end in a space, so no word is split across lines.
		for (int i = 0; i + 1 < name.getLineCount(); i++) assertEquals(' ', name.getText().charAt(name.getLineEnd(i) - 1));
		showWhole(row, R.id.project_card_btn_rename, R.id.project_card_btn_delete, R.id.project_card_btn_save, R.id.project_card_btn_send);
	}

	// New project form
	@Test
	public void newProjectFormMakesFolderWithPageSizeAndOpensIt() throws Exception {
		NewProject form = Robolectric.buildActivity(NewProject.class).setup().get();
		// US Letter is stored as 612:792, its size in points.
		submit(form, "Invoices", R.id.new_project_size_us_letter);
		assertEquals("612:792", read(new File(workspace, "Invoices/page_config.txt")));
		// A new project opens straight away in the detail screen, and the form finishes.
		assertEquals(ProjectDetailActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Invoices", app.getSelectedProject().getProjectName());
		assertTrue(form.isFinishing());
	}

	@Test
	public void newProjectFormRefusesEmptySlashAndDuplicateNames() throws Exception {
		new File(workspace, "Taken").mkdir();
		// A blank name, a name with a slash and the name of an existing folder are each refused
		// with their own toast.
		String[][] cases = {{"  ", "You must supply a project name!"}, {"a/b", "Project name contains invalid characters!"},
				{"Taken", "Project with that name already exists!"}};
		for (String[] c : cases) {
			NewProject form = Robolectric.buildActivity(NewProject.class).setup().get();
			// Passing 0 leaves the default size button checked.
			submit(form, c[0], 0);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(form).getNextStartedActivity());
		}
		// The slash name did not create a folder "a" either.
		assertFalse(new File(workspace, "a").exists());
		// A workspace that cannot hold the folder makes no project, and says so.
		write(new File(workspace, "blocked"), "x");
		// The workspace now names a path below a plain file, where no folder can be made.
		app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString("workspace_uri", workspace.getPath() + "/blocked").commit();
		NewProject form = Robolectric.buildActivity(NewProject.class).setup().get();
		submit(form, "Deeds", 0);
		assertEquals("Unable to create project!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void pageSizesFollowTheCheckedButtonAndDefaultToA4() throws Exception {
		// Each row gives a button id, a width and a height in points; 0 checks no button and
		// expects the A4 default 595:842. Ledger at 1224:792 is tabloid at 792:1224 turned on its
		// side.
		int[][] sizes = {{0, 595, 842}, {R.id.new_project_size_standard_b5, 499, 709}, {R.id.new_project_size_us_executive, 540, 720},
				{R.id.new_project_size_us_ledger, 1224, 792}, {R.id.new_project_size_us_legal, 612, 1008}, {R.id.new_project_size_us_tabloid, 792, 1224}};
		for (int[] s : sizes) {
			// The names differ per row (P0, then P plus each button id), so no row is refused as a
			// duplicate.
			submit(Robolectric.buildActivity(NewProject.class).setup().get(), "P" + s[0], s[0]);
			assertEquals(s[1] + ":" + s[2], read(new File(workspace, "P" + s[0] + "/page_config.txt")));
		}
	}

	// Quick scan
	@Test
	public void quickScanMakesOnePagePdfOpensItAndTipsOnce() throws Exception {
		// Without a PDF viewer the app shows the no-reader dialog instead of starting ACTION_VIEW.
		installPdfReader();
		ProjectListActivity list = startList();
		// The second entry of the new-item menu starts a quick scan through the camera.
		choose(list, R.id.iv_new_project, 1);
		Intent camera = shadowOf(list).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written where the app asked the camera to save it, before the result comes
		// back.
		photo(app.captureFile, 300, 200);
		shadowOf(list).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The PDF is built off the main thread, so the test polls for the view intent.
		Intent view = awaitStarted(list);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File[] pdfs = new File(workspace, "_quick").listFiles();
		assertEquals(1, pdfs.length);
		// One photo gives a PDF of exactly one page in _quick.
		assertEquals(1, new PdfReader(pdfs[0].getPath()).getNumberOfPages());
		assertEquals(app.getString(R.string.tip_dialog_header), title(ShadowDialog.getLatestDialog()));
		Dialog tip = ShadowDialog.getLatestDialog();
		// Asking for the tip again opens no second dialog: the latest dialog is still the first
		// one.
		ProjectListFragment.firstScanSendTip(list);
		assertSame(tip, ShadowDialog.getLatestDialog());
	}

	@Test
	public void openingAPdfWithoutReaderOffersOne() {
		ProjectListActivity list = startList();
		// No viewer handles application/pdf in this test, so opening a file leads to the dialog.
		ProjectListFragment.openPDF(list, new File(workspace, "x.pdf"));
		assertEquals(app.getString(R.string.open_pdf_no_reader_header), title(ShadowDialog.getLatestDialog()));
		confirm();
		// Confirming starts a view intent on the store page of a PDF reader.
		assertEquals("https://play.google.com/store/apps/details?id=com.adobe.reader", shadowOf(list).getNextStartedActivity().getDataString());
	}

	// Project list actions
	@Test
	public void listActionsOpenRenameDeleteSendAndSave() throws Exception {
		installPdfReader();
		project("Alpha", "595:842", "1.txt");
		write(new File(workspace, "Beta.pdf"), "%PDF");
		ProjectListActivity list = startList();
		RecyclerView rv = list.findViewById(R.id.my_recycler_view);

		// A folder card opens the detail screen, and a PDF card opens the file in a viewer.
		card(rv, 0).performClick();
		assertEquals(ProjectDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		card(rv, 1).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

		card(rv, 0).findViewById(R.id.project_card_btn_send).performClick();
		// Sending a folder project first compiles it to _compile/<name>.pdf, then starts a chooser
		// whose EXTRA_INTENT is the send intent.
		Intent chooser = awaitStarted(list);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Alpha", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(new File(workspace, "_compile/Alpha.pdf").exists());

		card(rv, 1).findViewById(R.id.project_card_btn_save).performClick();
		Intent create = shadowOf(list).getNextStartedActivity();
		// Saving a PDF asks the system for a document to create, titled with the file name.
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		assertEquals("Beta.pdf", create.getStringExtra(Intent.EXTRA_TITLE));
		File exported = new File(app.getCacheDir(), "exported.pdf");
		// The result uri here is a file uri in the cache, and the PDF's bytes are copied into it.
		shadowOf(list).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
		assertEquals("%PDF", read(exported));

		card(rv, 1).findViewById(R.id.project_card_btn_rename).performClick();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		// The rename dialog has one text field; the new name is given without .pdf and the
		// extension is kept.
		editText(rename.getWindow().getDecorView()).setText("Gamma");
		confirm();
		assertTrue(new File(workspace, "Gamma.pdf").exists());

		// Lets the list rebind after the rename before the next card is fetched.
		idle();
		// Kept so the same row can be tapped again after it has been removed.
		View gone = card(rv, 1);
		gone.findViewById(R.id.project_card_btn_delete).performClick();
		confirm();
		assertFalse(new File(workspace, "Gamma.pdf").exists());
		// projectList is updated too, not only the folder.
		assertEquals(Arrays.asList("Alpha"), names(app.projectList));
		// A tap on the row being removed does nothing.
		gone.findViewById(R.id.project_card_btn_send).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// Project detail
	@Test
	public void detailShowsPagesAndAddsDeletesAndSendsThem() throws Exception {
		// Names with a number and ### are pages in that order; photo and write below give them
		// content.
		project("Alpha", "595:842", "1###b.jpg", "2###a.txt");
		photo(new File(workspace, "Alpha/1###b.jpg"), 40, 30);
		write(new File(workspace, "Alpha/2###a.txt"), "some text");
		ProjectDetailActivity detail = startDetail("Alpha");
		RecyclerView rv = detail.findViewById(R.id.my_recycler_view_detail);
		assertEquals(2, rv.getAdapter().getItemCount());
		// Page numbers count from 1, so position 1 is "Page 2", and a text page previews its
		// contents.
		assertEquals("Page 2", ((TextView) card(rv, 1).findViewById(R.id.component_card_tv_page_number)).getText().toString());
		assertEquals("some text", ((TextView) card(rv, 1).findViewById(R.id.component_card_tv_text_preview)).getText().toString());
		int[] buttons = {R.id.component_card_btn_send, R.id.component_card_btn_delete, R.id.component_card_btn_ocr};
		View imageCard = card(rv, 0);
		showWhole(imageCard, buttons);
		// The three buttons share the row evenly: each is within one pixel of the send button's
		// width.
		for (int id : buttons) assertEquals(imageCard.findViewById(buttons[0]).getWidth(), imageCard.findViewById(id).getWidth(), 1);

		PackageInfo helios = new PackageInfo();
		helios.packageName = "com.bravimex.helios";
		shadowOf(app.getPackageManager()).installPackage(helios);
		android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
		card(rv, 1).performClick();
		Intent text = shadowOf(detail).getNextStartedActivity();
		assertEquals("content", text.getData().getScheme());
		// The receiving app is allowed to write the text back.
		assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, text.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		assertEquals("some text", new String(app.getContentResolver().openInputStream(text.getData()).readAllBytes()));
		// Restores the default policy so the rest of the test, and later tests, run without it.
		android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
		shadowOf(app.getPackageManager()).deletePackage("com.bravimex.helios");

		// The first menu entry takes a photo into the project folder.
		choose(detail, R.id.iv_new_component, 0);
		Intent camera = shadowOf(detail).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output uri ends in the file name the app chose in the project folder.
		File captured = new File(workspace, "Alpha/" + out.getLastPathSegment());
		photo(captured, 30, 40);
		// A camera that writes to EXTRA_OUTPUT returns no data, hence the null result intent.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(3, rv.getAdapter().getItemCount());

		choose(detail, R.id.iv_new_component, 1);
		// The second menu entry creates exactly one new text file without a ### prefix and opens
		// the editor dialog.
		assertEquals(1, new File(workspace, "Alpha").listFiles((d, n) -> n.endsWith(".txt") && !n.contains("###") && !n.equals("page_config.txt")).length);
		assertEquals("Text Editor", title(ShadowDialog.getLatestDialog()));

		idle();
		card(rv, 0).findViewById(R.id.component_card_btn_send).performClick();
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is the page's file name, prefix included.
		assertEquals("1###b.jpg", send.getStringExtra(Intent.EXTRA_SUBJECT));

		card(rv, 0).findViewById(R.id.component_card_btn_delete).performClick();
		confirm();
		assertFalse(new File(workspace, "Alpha/1###b.jpg").exists());
		// Three pages, less the deleted one.
		assertEquals(2, rv.getAdapter().getItemCount());
	}

	@Test
	public void ocrNagsWithoutTheAppAndWritesItsTextWithIt() throws Exception {
		project("Alpha", "595:842", "a.jpg");
		photo(new File(workspace, "Alpha/a.jpg"), 40, 30);
		ProjectDetailActivity detail = startDetail("Alpha");
		RecyclerView rv = detail.findViewById(R.id.my_recycler_view_detail);
		card(rv, 0).findViewById(R.id.component_card_btn_ocr).performClick();
		// Without the OCR package installed, the button shows a dialog instead of starting it.
		assertEquals("OCR Pro", title(ShadowDialog.getLatestDialog()));

		PackageInfo ocr = new PackageInfo();
		ocr.packageName = "com.bravimex.ocr.pro";
		shadowOf(app.getPackageManager()).installPackage(ocr);
		card(rv, 0).findViewById(R.id.component_card_btn_ocr).performClick();
		Intent request = shadowOf(detail).getNextStartedActivity();
		// With the package present, the request is sent explicitly to it.
		assertEquals("com.bravimex.ocr.pro", request.getComponent().getPackageName());
		// The recognised text arrives in the "converted_text" extra.
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("converted_text", "recognised words"));
		File[] texts = new File(workspace, "Alpha").listFiles((d, n) -> n.endsWith(".txt") && !n.equals("page_config.txt"));
		// The text is written to a new file in the project folder, which becomes a second page.
		assertEquals("recognised words", read(texts[0]));
		assertEquals(2, rv.getAdapter().getItemCount());
	}

	@Test
	public void editedImageIsCopiedBackIntoThePage() throws Exception {
		project("Alpha", "595:842", "a.jpg");
		File page = new File(workspace, "Alpha/a.jpg");
		photo(page, 40, 30);
		// Installs an app that handles ACTION_EDIT for images, so tapping an image page starts an
		// edit.
		installHandler(Intent.ACTION_EDIT, "image/*", "com.example.editor");
		File edited = new File(app.getCacheDir(), "edited.jpg");
		photo(edited, 800, 600);
		Robolectric.setupContentProvider(Media.class, "media.test");
		// The provider answers with this path for any uri, so the result below resolves to the
		// edited file.
		Media.path = edited.getPath();

		ProjectDetailActivity detail = startDetail("Alpha");
		card(detail.findViewById(R.id.my_recycler_view_detail), 0).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The edit comes back as a content uri served by Media.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/1")));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(page.getPath(), size);
		// The page now holds the edited picture, stored 400 pixels wide from the edit's 800, not
		// the original 40.
		assertEquals(400, size.outWidth);

		// One helper imports two pictures into the project folder, each as a page of its own.
		PictureCaptureHelper helper = new PictureCaptureHelper(detail, new File(workspace, "Alpha"));
		List<File> pages = new ArrayList<>();
		// Each imported picture is reported as the file it was copied to.
		helper.setCaptureListener(pages::add);
		for (String name : new String[] {"one.jpg", "two.jpg"}) {
			photo(new File(app.getCacheDir(), name), 40, 30);
			Media.path = new File(app.getCacheDir(), name).getPath();
			// Both imports use the same uri; Media.path changes between them, so each call reads a
			// different picture.
			helper.onActivityResult(PictureCaptureHelper.IMAGE_IMPORT_REQUEST, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/2")));
		}
		// The copies keep their source names and are reported in import order.
		assertEquals(Arrays.asList(new File(workspace, "Alpha/one.jpg"), new File(workspace, "Alpha/two.jpg")), pages);
		assertTrue(pages.get(1).isFile());
	}

	@Test
	public void dragReorderIsKeptByTimestampRenames() throws Exception {
		// Three pages without ### prefixes, in the order a, b, c.
		project("Alpha", "595:842", "a.txt", "b.txt", "c.txt");
		ActivityController<ProjectDetailActivity> c = Robolectric.buildActivity(ProjectDetailActivity.class);
		app.setSelectedProject(selected("Alpha"));
		ProjectDetailActivity detail = c.setup().get();
		RecyclerView rv = detail.findViewById(R.id.my_recycler_view_detail);
		((ReorderRecyclerView.ReorderAdapter) rv.getAdapter()).swapElements(0, 2);
		((ReorderRecyclerView.ReorderAdapter) rv.getAdapter()).swapElements(5, 0);
		// The first swap gives c, b, a; the second names position 5, past the three pages, and the
		// order checked below shows it changes nothing. Destroying the screen writes the order
		// into the file names.
		c.pause().stop().destroy();
		String[] names = new File(workspace, "Alpha").list((d, n) -> n.contains("###"));
		// Sorted by name, the prefixes put the pages in order.
		Arrays.sort(names);
		assertEquals(3, names.length);
		assertTrue(names[0].endsWith("###c.txt") && names[1].endsWith("###b.txt") && names[2].endsWith("###a.txt"));
		long first = Long.parseLong(names[0].split("###")[0]);
		// The last page's prefix is the first's plus 2, for example c at T and a at T+2.
		assertEquals(first + 2, Long.parseLong(names[2].split("###")[0]));
	}

	// Compile to PDF
	@Test
	public void compileMenuPreviewsSavesAndSendsThePdfInPageSize() throws Exception {
		installPdfReader();
		// 612:792 is US Letter, and the pages are a 400x300 photo and a text file.
		project("Alpha", "612:792", "1###a.jpg", "2###b.txt");
		photo(new File(workspace, "Alpha/1###a.jpg"), 400, 300);
		write(new File(workspace, "Alpha/2###b.txt"), "second page");
		ProjectDetailActivity detail = startDetail("Alpha");

		shadowOf(detail).clickMenuItem(R.id.menu_project_preview);
		Intent view = awaitStarted(detail);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Preview writes the PDF to _compile/Alpha.pdf before opening it.
		PdfReader pdf = new PdfReader(new File(workspace, "_compile/Alpha.pdf").getPath());
		assertEquals(2, pdf.getNumberOfPages());
		// Both the photo page and the text page take the project's page size, not the photo's
		// size.
		assertEquals(612f, pdf.getPageSize(1).getWidth(), 0.1f);
		assertEquals(792f, pdf.getPageSize(2).getHeight(), 0.1f);

		shadowOf(detail).clickMenuItem(R.id.menu_project_save);
		// Save, send and print each compile first, so each step waits for its result.
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, awaitStarted(detail).getAction());
		shadowOf(detail).clickMenuItem(R.id.menu_project_send);
		Intent send = awaitStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Alpha", send.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(detail).clickMenuItem(R.id.menu_project_print);
		// For print, the test waits until the compiling overlay is hidden again.
		await(() -> detail.findViewById(R.id.ll_detail_compiling).getVisibility() == View.GONE);
	}

	// Leaving the detail screen
	@Test
	public void leavingDetailWritesThePdsRecord() throws Exception {
		project("Alpha", "595:842", "1###a.txt", "2###b.jpg");
		write(new File(workspace, "Alpha/1###a.txt"), "first");
		photo(new File(workspace, "Alpha/2###b.jpg"), 20, 20);
		app.setSelectedProject(selected("Alpha"));
		// Leaving the screen through pause, stop and destroy writes Alpha.pds next to the folder.
		Robolectric.buildActivity(ProjectDetailActivity.class).setup().pause().stop().destroy();
		File pds = new File(workspace, "Alpha.pds");
		// The record is written in the background, so the test waits for it.
		await(pds::exists);
		JSONObject record = new JSONObject(read(pds));
		// 595:842 is recorded as "a4".
		assertEquals("a4", record.getString("pageSize"));
		assertEquals("Alpha", record.getString("name"));
		// Pages keep their prefix order, and a text page stores its text.
		assertEquals("text", record.getJSONArray("pages").getJSONObject(0).getString("type"));
		assertEquals("first", record.getJSONArray("pages").getJSONObject(0).getString("rawData"));
		// An image page stores its JPEG as a base64 data URL.
		assertTrue(record.getJSONArray("pages").getJSONObject(1).getString("rawData").startsWith("data:image/jpeg;base64,"));
	}

	/** Answers a picked image's MediaStore path and opens its bytes, as the gallery's provider does. */
	public static class Media extends ContentProvider {
		/**
		 * Static because the framework creates the provider; the test sets the path it serves.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The DATA column gives the file path behind the picked uri.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}
		/**
		 * Serves the same file's bytes when the uri is read.
		 */
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private ProjectListActivity startList() {
		ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
		// Runs the work the activity posted to the main looper during setup, before the test looks
		// at the screen.
		idle();
		return list;
	}

	private ProjectDetailActivity startDetail(String name) {
		// The detail screen reads the project to show from the application, so it is set before
		// the activity is built.
		app.setSelectedProject(selected(name));
		ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class).setup().get();
		idle();
		return detail;
	}

	private Project selected(String name) {
		Project p = new Project();
		p.setProjectName(name);
		// The location is the project's folder in the workspace.
		p.setProjectLocation(new File(workspace, name).getPath());
		return p;
	}

	private void project(String name, String config, String... files) throws Exception {
		File dir = new File(workspace, name);
		dir.mkdirs();
		// The page size goes into page_config.txt, and every named file starts empty.
		write(new File(dir, "page_config.txt"), config);
		for (String f : files) write(new File(dir, f), "");
	}

	private static void submit(NewProject form, String name, int sizeId) {
		((EditText) form.findViewById(R.id.new_project_name)).setText(name);
		if (sizeId != 0) ((RadioButton) form.findViewById(sizeId)).setChecked(true);
		form.findViewById(R.id.btn_submit_new_project).performClick();
	}

	private static void choose(Activity activity, int button, int row) {
		activity.findViewById(button).performClick();
		// The first idle lets the chooser dialog show; the second runs what the chosen row
		// started.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
		idle();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted.
		idle();
	}

	private void installPdfReader() throws Exception {
		installHandler(Intent.ACTION_VIEW, "application/pdf", "com.example.reader");
	}

	/** Installs another app with an activity that handles action on files of the mime type. */
	private void installHandler(String action, String mime, String pkg) throws Exception {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// startActivity resolves implicit intents only to activities whose filter has
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(mime);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private static View card(RecyclerView rv, int position) {
		idle();
		rv.measure(0, 0);
		// Laid out 1080 wide and 4000 tall, so the few cards these tests use are bound and sized.
		rv.layout(0, 0, 1080, 4000);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Each button is as wide as it asks to be (or, with a weight, wider than a sliver) and ends inside its row. */
	private static void showWhole(View card, int... ids) {
		for (int id : ids) {
			View button = card.findViewById(id);
			View row = (View) button.getParent();
			// A wrap or match width is negative, so the floor is 30 pixels; a weighted button with
			// width 0 must also reach 30.
			assertTrue(button.getWidth() >= Math.max(button.getLayoutParams().width, 30));
			// The button's right edge must lie inside the row's right padding.
			assertTrue(button.getRight() <= row.getWidth() - row.getPaddingRight());
		}
	}

	private static Intent awaitStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// Each poll takes the next started intent, so the intent consumed here is the one
		// returned.
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void await(BooleanSupplier condition) {
		// Up to 400 polls 20 ms apart, about 8 seconds, with the main looper idled between them.
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean()) return;
			idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("timed out");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText editText(View view) {
		// Searches depth-first and returns the first EditText in the tree, or null.
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String title(Dialog dialog) {
		assertNotNull(dialog);
		// AlertDialog titles sit in appcompat's alertTitle view.
		return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
	}

	private static List<String> names(List<Project> projects) {
		List<String> names = new ArrayList<>();
		for (Project p : projects) names.add(p.getProjectName());
		return names;
	}

	private static void photo(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB bitmap of the given size, saved as JPEG at quality 90.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		// The text is encoded in the platform's default charset.
		Files.write(file.toPath(), text.getBytes());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}

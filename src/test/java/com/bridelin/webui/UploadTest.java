/*
 * Exercises the web UI's upload job end to end. Folders are made directly through the store, and
 * files are posted through multipart forms built by the browser helper. Results are read back from
 * the store and not only from the page. find, content and folder are package-visible so that
 * SubscriptionsTest can reuse them, and each one asks AdminUtil for its own administrator context.
 * The tests cover the basic and advanced forms and folder creation, the error messages for bad
 * input with nothing stored, and uploads that carry a document class with typed property values.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The upload jobs: basic and advanced upload, new folder, upload with a document class. */
public class UploadTest
{
	private static final VirtualServer VS = VirtualServer.getDefaultVirtualServer();

	static FileSystemEntry find(String p_path) throws Exception
	{
		// The tests treat a null result as "nothing stored at this path", as the assertNull checks
		// show.
		return FileSystem.findEntry(VS, p_path, false, AdminUtil.getContextForAdmin("test"));
	}

	static String content(String p_path) throws Exception
	{
		// Loads the whole file into memory and decodes it as UTF-8; the cast assumes the path
		// names a file, not a folder.
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		((FileSystemFile) find(p_path)).getFileContent(l_out);
		return l_out.toString("UTF-8");
	}

	/** A new folder in the administrator's home, made through the store. */
	static String folder(String p_prefix) throws Exception
	{
		// The nanoTime suffix keeps folder names distinct between tests and runs;
		// uploadWithDocumentClass later reuses these digits to make its class names unique.
		String l_name = p_prefix + System.nanoTime();
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		FileSystem.createDirectory(new CreateDirectoryData(VS, "/users/admin", l_name, "admin@default"), l_ctx);
		// Committed so the folder exists before any web request names it.
		l_ctx.commitContext();
		return "/users/admin/" + l_name;
	}

	/**
	 * Every upload goes to uploadbasic, also when the advanced page is being tested. The fields
	 * are sent in this order: targetpath, then the extra name/value pairs, then the file parts.
	 */
	private static String upload(WebuiTestServer p_b, String p_dir, String[] p_fields, String[]... p_files) throws Exception
	{
		List<String> l_fields = new ArrayList<String>();
		l_fields.add("targetpath");
		l_fields.add(p_dir);
		for (String l_f : p_fields)
			l_fields.add(l_f);
		// The folder appears twice, in the URL path and in the targetpath field.
		return p_b.postMultipart("/webui" + p_dir + "?action=upload&subaction=uploadbasic&stk=" + p_b.stk(),
			l_fields.toArray(new String[0]), p_files);
	}

	@Test
	public void basicAndAdvancedUploadAndNewFolder() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_dir = folder("up");
		String l_page = l_b.get("/webui" + l_dir + "?action=upload&subaction=print&stk=" + l_b.stk());
		// The print page must prefill targetpath with the folder and post its form to uploadbasic.
		assertTrue(l_page, l_page.contains("name=\"targetpath\" value=\"" + l_dir + "\"") && l_page.contains("subaction=uploadbasic"));
		upload(l_b, l_dir, new String[0], new String[] {"upload1", "a.txt", "alpha"});
		assertEquals(200, l_b.m_status);
		assertEquals("alpha", content(l_dir + "/a.txt"));

		// the basic page leads to the advanced one
		Matcher l_link = Pattern.compile("href=\"([^\"]*subaction=printUploadAdvanced[^\"]*)\"").matcher(l_page);
		assertTrue(l_page, l_link.find());
		l_page = l_b.get(l_link.group(1).replace("&amp;", "&"));
		assertTrue(l_page, l_page.contains("name=\"files\" multiple"));
		// Two parts share the field name files, so one request uploads two files.
		upload(l_b, l_dir, new String[0], new String[] {"files", "b.txt", "beta"}, new String[] {"files", "c.txt", "gamma"});
		assertEquals("beta", content(l_dir + "/b.txt"));
		assertEquals("gamma", content(l_dir + "/c.txt"));

		// the new-folder page is the server's; it posts NEWDIR1 to createdirectory
		l_b.get("/webui" + l_dir + "?action=upload&subaction=directory&stk=" + l_b.stk());
		// subaction=directory answers with a redirect. m_location holds an absolute URL, and the
		// regex removes its scheme and host so that get can prepend the test server's own base.
		assertEquals(302, l_b.m_status);
		l_page = l_b.get(l_b.m_location.replaceFirst("^http://[^/]*", ""));
		assertTrue(l_page, l_page.contains("name=\"NEWDIR1\"") && l_page.contains("subaction=createdirectory"));
		l_b.post("/webui" + l_dir + "?action=upload&subaction=createdirectory&stk=" + l_b.stk(), "NEWDIR1", "Reports");
		assertTrue(find(l_dir + "/Reports") instanceof FileSystemDirectory);
	}

	@Test
	public void mistakesAreShownBackAndNothingIsKept() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_dir = folder("upx");
		// An empty file name and empty content stand for a file input left blank.
		String l_page = upload(l_b, l_dir, new String[0], new String[] {"upload1", "", ""});
		assertTrue(l_page, l_page.contains("Choose a file to upload."));

		upload(l_b, l_dir, new String[0], new String[] {"upload1", "same.txt", "first"});
		// The same name without an overwrite field is refused, and the first content stays.
		l_page = upload(l_b, l_dir, new String[0], new String[] {"upload1", "same.txt", "second"});
		assertTrue(l_page, l_page.contains("may not be overwritten") && l_page.contains("same.txt"));
		assertEquals("first", content(l_dir + "/same.txt"));
		// A name padded with spaces still counts as the existing file and is refused as well.
		l_page = upload(l_b, l_dir, new String[0], new String[] {"upload1", " same.txt ", "second"});
		assertTrue(l_page, l_page.contains("may not be overwritten"));
		assertEquals("first", content(l_dir + "/same.txt"));
		// Adding the overwrite field with the value overwrite-true lets the same upload replace
		// the content.
		upload(l_b, l_dir, new String[] {"overwrite", "overwrite-true"}, new String[] {"upload1", "same.txt", "second"});
		assertEquals("second", content(l_dir + "/same.txt"));

		// a folder name that is taken or empty: the server's new-folder page tells why
		l_b.post("/webui" + l_dir + "?action=upload&subaction=createdirectory&stk=" + l_b.stk(), "NEWDIR1", "Sub");
		// The second post of the same name is answered with a redirect to the new-folder page,
		// which states the reason.
		l_b.post("/webui" + l_dir + "?action=upload&subaction=createdirectory&stk=" + l_b.stk(), "NEWDIR1", "Sub");
		assertEquals(302, l_b.m_status);
		assertTrue(l_b.get(l_b.m_location.replaceFirst("^http://[^/]*", "")).contains("A folder with that name already exists."));
		l_b.post("/webui" + l_dir + "?action=upload&subaction=createdirectory&stk=" + l_b.stk(), "NEWDIR1", "");
		assertTrue(l_b.get(l_b.m_location.replaceFirst("^http://[^/]*", "")).contains("Enter a name for the folder."));
	}

	/** A document class with one property of each input kind; Customer is mandatory. */
	private static DocumentClass documentClass(String p_name) throws Exception
	{
		// Each of the six names is paired by index with a data type, and each property name is the
		// class name followed by the label. For example, class InvoiceX gets the property
		// InvoiceXCustomer, of short string type.
		String l_ns = ClassificationManager.getDocumentClassPropertyNamespace(VS);
		String[] l_names = {"Customer", "Notes", "Items", "Amount", "Due", "Paid"};
		int[] l_types = {PropertyDefinition.DATATYPE_SHORT_STRING, PropertyDefinition.DATATYPE_STRING, PropertyDefinition.DATATYPE_LONG,
			PropertyDefinition.DATATYPE_BIG_DECIMAL, PropertyDefinition.DATATYPE_TIMESTAMP, PropertyDefinition.DATATYPE_BOOLEAN};
		DocumentClassProperty[] l_props = new DocumentClassProperty[l_names.length];
		for (int l_i = 0; l_i < l_names.length; l_i++)
		{
			PropertyDefinition l_def = PropertyDefinitionManager.createPropertyDefinition(l_ns, p_name + l_names[l_i], l_types[l_i],
				true, true, true, false, false, false, null, null);
			// The second argument is true only for index 0, so Customer is the only mandatory
			// property.
			l_props[l_i] = new DocumentClassProperty(l_def, l_i == 0, true);
		}
		return ClassificationManager.createDocumentClass(p_name, VS, l_props, null);
	}

	@Test
	public void uploadWithDocumentClass() throws Exception
	{
		String l_dir = folder("cls");
		// Adding 4 to the index of the last slash skips the slash and the three-letter prefix cls,
		// leaving the nanoTime digits: /users/admin/cls123 gives 123, so the class names differ on
		// every run.
		String l_suffix = l_dir.substring(l_dir.lastIndexOf('/') + 4);
		DocumentClass l_invoice = documentClass("Invoice" + l_suffix);
		DocumentClass l_other = documentClass("Other" + l_suffix);
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		((FileSystemDirectory) FileSystem.findEntry(VS, l_dir, false, l_ctx)).setAllowedDocumentClasses(
			new DocumentClass[] {l_invoice, l_other}, null, l_ctx);
		// Both classes are allowed on the folder, so the upload page offers a choice between them.
		l_ctx.commitContext();

		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get("/webui" + l_dir + "?action=upload&subaction=print&stk=" + l_b.stk());
		// The print page must offer a docClass field naming the invoice class and a way to reach
		// printwithclassification.
		assertTrue(l_page, l_page.contains("name=\"docClass\"") && l_page.contains(l_invoice.getName()) && l_page.contains("printwithclassification"));
		l_page = l_b.post("/webui" + l_dir + "?action=upload&subaction=printwithclassification&stk=" + l_b.stk(), "docClass", l_invoice.getName());
		List<String> l_hidden = new ArrayList<String>();
		// Hidden property inputs are collected in page order. values pairs them by position with
		// the typed values, so this relies on the page listing them in the order documentClass
		// created them.
		Matcher l_m = Pattern.compile("NAME='(hiddenProp_prop\\d+)'").matcher(l_page);
		while (l_m.find())
			l_hidden.add(l_m.group(1));
		assertEquals(l_page, 6, l_hidden.size());
		assertTrue(l_page, l_page.contains("<TEXTAREA") && l_page.contains("<SELECT") && l_page.contains("docClassHiddenFormPresent"));

		// Each row holds Customer, Items, Amount and Due, plus the expected message, and only one
		// field in each row is wrong: an empty mandatory Customer, a word for the number of items,
		// a malformed amount, or a first date part of 31 where the valid value has 12.
		String[][] l_mistakes = {{"", "3", "1.5", "12/31/2030", "The mandatory property"},
			{"ACME", "three", "1.5", "12/31/2030", "not in the right format"},
			{"ACME", "3", "x1.5", "12/31/2030", "not in the right format"},
			{"ACME", "3", "1.5", "31/31/2030", "A date is not valid."}};
		for (String[] l_v : l_mistakes)
		{
			l_page = upload(l_b, l_dir, values(l_invoice, l_hidden, l_v[0], "a note", l_v[1], l_v[2], l_v[3], "true"),
				new String[] {"upload1", "bad.txt", "x"});
			assertTrue(l_page, l_page.contains("Some errors occurred.") && l_page.contains(l_v[4]));
			// A refused upload must leave no file behind.
			assertNull(find(l_dir + "/bad.txt"));
		}

		upload(l_b, l_dir, values(l_invoice, l_hidden, "ACME", "a note", "3", "1.5", "12/31/2030", "true"),
			new String[] {"upload1", "inv.txt", "invoice"});
		FileSystemEntry l_file = find(l_dir + "/inv.txt");
		assertNotNull(l_file);
		assertEquals(l_invoice, l_file.getDocumentClass());
		DocumentClassProperty[] l_props = l_invoice.getDocumentClassProperties();
		// Due is null here because its stored value is not compared as text; the loop only checks
		// that a value exists.
		String[] l_expected = {"ACME", "a note", "3", "1.5", null, "true"};
		for (int l_i = 0; l_i < l_props.length; l_i++)
		{
			Property l_p = l_file.getProperty(l_props[l_i].getDefinition(null), false, null);
			assertNotNull(l_props[l_i].getDefinition(null).getPropertyName(), l_p);
			if (l_expected[l_i] != null)
				assertEquals(l_expected[l_i], l_p.getValue());
		}
		// Once a class is set, the details page must not show Unassigned.
		assertFalse(l_b.get("/webui" + l_dir + "/inv.txt?action=details&subaction=print&stk=" + l_b.stk()).contains("Unassigned"));

		// the advanced page offers the classes with their inputs: several files take the chosen class and its values
		l_page = l_b.get("/webui" + l_dir + "?action=upload&subaction=printUploadAdvanced&stk=" + l_b.stk());
		// The advanced page must offer the same hidden property inputs as the basic one.
		for (String l_h : l_hidden)
			assertTrue(l_page, l_page.contains("NAME='" + l_h + "'") && l_page.contains("docClassHiddenFormPresent"));
		// With Customer missing, the whole two-file request is refused, so not even d1.txt is
		// stored.
		l_page = upload(l_b, l_dir, values(l_invoice, l_hidden, "", "a note", "3", "1.5", "", "true"),
			new String[] {"files", "d1.txt", "one"}, new String[] {"files", "d2.txt", "two"});
		assertTrue(l_page, l_page.contains("The mandatory property " + l_invoice.getName() + "Customer has no value."));
		assertNull(find(l_dir + "/d1.txt"));
		upload(l_b, l_dir, values(l_invoice, l_hidden, "ACME", "a note", "3", "1.5", "12/31/2030", "true"),
			new String[] {"files", "d1.txt", "one"}, new String[] {"files", "d2.txt", "two"});
		for (String l_name : new String[] {"/d1.txt", "/d2.txt"})
		{
			assertEquals(l_invoice, find(l_dir + l_name).getDocumentClass());
			// Index 4 is Due; finding it on both files shows that the values apply to every file
			// in the request.
			assertNotNull(find(l_dir + l_name).getProperty(l_props[4].getDefinition(null), false, null));
		}
	}

	/**
	 * Builds docClass with its name and docClassHiddenFormPresent=true, then one hidden-name/value
	 * pair per value, matched by index. Six values give 4 + 12 = 16 strings; more values than
	 * hidden names throw IndexOutOfBoundsException.
	 */
	private static String[] values(DocumentClass p_class, List<String> p_hidden, String... p_values)
	{
		List<String> l_fields = new ArrayList<String>();
		l_fields.add("docClass");
		l_fields.add(p_class.getName());
		l_fields.add("docClassHiddenFormPresent");
		l_fields.add("true");
		for (int l_i = 0; l_i < p_values.length; l_i++)
		{
			l_fields.add(p_hidden.get(l_i));
			l_fields.add(p_values[l_i]);
		}
		return l_fields.toArray(new String[0]);
	}
}

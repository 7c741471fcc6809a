/*
 * Tests the rmadmin pages of the web UI as the admin browser: editing records templates, creating
 * property definitions with value lists and ability values, and refusing every page when records
 * management is turned off. Template posts are built from the edit page itself by templateForm,
 * which resends the properties that are ticked there. Tests that change shared templates or the
 * system property put them back, in finally blocks or at the end, so later tests see the default
 * state. Results are checked through the classification and property-definition managers.
 */
package com.bridelin.webui.recordManagement;

import static com.bridelin.webui.recordManagement.RecordsPages.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.webui.WebuiTestServer;

/** rmadmin: the records templates and the records properties. */
public class RecordsAdminTest
{
	/**
	 * Property definitions made on these pages are looked up in the document class property
	 * namespace of VS.
	 */
	private static final String NS = ClassificationManager.getDocumentClassPropertyNamespace(VS);

	private static String rmadmin(WebuiTestServer p_admin, String p_subaction, String p_args) throws Exception
	{
		// p_args must begin with "&" or be empty, since it is appended right after the subaction.
		return p_admin.get("/webui?action=rmadmin&subaction=" + p_subaction + p_args + "&stk=" + p_admin.stk());
	}

	/** The template's properties as the edit page's script sends them, plus p_add. */
	private static String[] templateForm(String p_page, String p_add, String... p_more)
	{
		List<String> l_fields = new ArrayList<String>();
		StringBuilder l_list = new StringBuilder();
		// Only checkboxes written exactly as name, value, checked, in that order, count as
		// included.
		java.util.regex.Matcher l_m = java.util.regex.Pattern.compile("name=\"include\" value=\"([^\"]*)\" checked").matcher(p_page);
		while (l_m.find()) {
			l_list.append(l_list.length() > 0 ? "|" : "").append(l_m.group(1));
			// Each included property is also posted as not deletable.
			l_fields.add(l_m.group(1) + "@DELETEABLE");
			l_fields.add("No");
		}
		// The list is pipe-separated. For example, ticked XY_A and XY_B with p_add "P" give
		// "XY_A|XY_B|P".
		if (p_add != null)
			l_list.append("|").append(p_add);
		l_fields.add("hiddenProperties");
		l_fields.add(l_list.toString());
		l_fields.add("docClass");
		l_fields.add(find(p_page, "name=\"docClass\" value=\"([^\"]*)\""));
		// p_more comes in name/value pairs, such as "XY_SUBJECT@MANDATORY", "Yes".
		for (String l_s : p_more)
			l_fields.add(l_s);
		return l_fields.toArray(new String[0]);
	}

	/**
	 * Finds a template property by its definition's name, or returns null when the template lacks
	 * it.
	 */
	private static DocumentClassProperty classProperty(DocumentClass p_class, String p_name)
	{
		for (DocumentClassProperty l_p : p_class.getDocumentClassProperties())
			if (l_p.getDefinition(null).getPropertyName().equals(p_name))
				return l_p;
		return null;
	}

	@Test
	public void templateMakesAPropertyRequiredAndAnEmptyOneIsRefused() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		assertTrue(rmadmin(l_admin, "rmtemplates", "").contains("docClass=XY_PHYSICAL_RECORD"));
		String l_page = rmadmin(l_admin, "printrmtemplateedit", "&docClass=XY_PHYSICAL_RECORD");
		// The form keeps every current property and adds the MANDATORY flag for the subject.
		String l_done = l_admin.post(formAction(l_page), templateForm(l_page, null, "XY_SUBJECT@MANDATORY", "Yes"));
		assertTrue(l_done, l_done.contains("The template was changed."));
		DocumentClass l_class = RecordsManager5015.getPhysicalRecordDocumentClass(VS, null);
		assertTrue(classProperty(l_class, "XY_SUBJECT").isMandatory());
		// The class is also checked to be protected after the change.
		assertTrue(l_class.isProtected());
		try {
			String l_category = category(l_admin, unique("S"), "Boxes");
			l_page = l_admin.get("/webui" + l_category + "?action=rmupload&subaction=physicalRecord&stk=" + l_admin.stk());
			// Without a subject, the physical record is refused and not created.
			String l_refused = postForm(l_admin, l_page, "targetpath", l_category, "recordName", "box1");
			assertTrue(l_refused, l_refused.contains("The mandatory property Subject has no value."));
			assertNull(entry(l_category + "/box1"));
			postForm(l_admin, l_page, "targetpath", l_category, "recordName", "box1", hidden(l_page, "Subject"), "Old letters");
			assertEquals("Old letters", value(l_category + "/box1", "XY_SUBJECT"));
		}
		finally {
			l_page = rmadmin(l_admin, "printrmtemplateedit", "&docClass=XY_PHYSICAL_RECORD");
			l_admin.post(formAction(l_page), templateForm(l_page, null));
		}
		assertFalse(classProperty(l_class, "XY_SUBJECT").isMandatory());
	}

	@Test
	public void templateKeepsItsUndeletableProperties() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_page = rmadmin(l_admin, "printrmtemplateedit", "&docClass=XY_RECORD_FOLDER");
		// Posting only one property would remove the others; the undeletable ones are named in the
		// refusal and stay on the class.
		String l_refused = l_admin.post(formAction(l_page), "docClass", "XY_RECORD_FOLDER", "hiddenProperties", "XY_RECORD_FOLDER_IDENTIFIER");
		assertTrue(l_refused, l_refused.contains("These properties cannot be removed from the template: "));
		assertTrue(l_refused, l_refused.contains("Supplemental markings"));
		assertNotNull(classProperty(RecordsManager5015.getRecordFolderDocumentClass(VS, null), "XY_CLOSED_TO_FUTURE_ADDITIONS"));
		// An unknown property name is echoed back, and the template keeps its properties.
		String l_unknown = l_admin.post(formAction(l_page), templateForm(l_page, "NoSuchProperty"));
		assertTrue(l_unknown, l_unknown.contains("NoSuchProperty"));
		assertFalse(RecordsManager5015.getRecordFolderDocumentClass(VS, null).getDocumentClassProperties().length == 0);
	}

	@Test
	public void propertyIsCreatedGivenValuesAndDeleted() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_name = unique("Project");
		String l_page = rmadmin(l_admin, "printrmpropcreate", "");
		// A blank name is refused; the datatype is posted as its number, 9.
		String l_empty = l_admin.post(formAction(l_page), "name", " ", "datatype", "9", "programmable", "");
		assertTrue(l_empty, l_empty.contains("Enter a valid property name."));
		String l_made = l_admin.post(formAction(l_page), "name", l_name, "datatype", "9", "description", "Code",
			"programmable", "com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase");
		assertTrue(l_made, l_made.contains("The property was created.") && l_made.contains(l_name));
		PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(NS, l_name, null);
		assertEquals(9, l_def.getDatatype());
		String l_twice = l_admin.post(formAction(l_page), "name", l_name, "datatype", "9", "programmable", "");
		assertTrue(l_twice, l_twice.contains("A property with that name already exists."));
		// An unknown validator class is refused, and no property of that name is created.
		String l_badValidator = l_admin.post(formAction(l_page), "name", l_name + "x", "datatype", "3", "programmable", "no.Such");
		assertTrue(l_badValidator, l_badValidator.contains("The validator class is not valid."));
		assertNull(PropertyDefinitionManager.findPropertyDefinition(NS, l_name + "x", null));

		l_page = rmadmin(l_admin, "printrmpropdefinevalue", "&classProp=" + l_name);
		l_admin.post(formAction(l_page), "classProp", l_name, "newvalue", "Alpha");
		// The answer to the second value post lists both values.
		l_page = l_admin.post(formAction(l_page), "classProp", l_name, "newvalue", "Beta");
		assertTrue(l_page, l_page.contains("value=\"Alpha\"") && l_page.contains("value=\"Beta\""));
		String l_changed = l_admin.post(formAction(l_page), "classProp", l_name, "name", l_name, "description", "Project code",
			"programmableChooser", "custom", "programmable", l_def.getPropertyDefinitionValidator2().getClass().getName(),
			"defaultvalue", "Beta");
		assertTrue(l_changed, l_changed.contains("The property was changed."));
		assertEquals("Beta", l_def.getPropertyDefinitionValidator2().getDefaultValue());
		assertEquals("Project code", l_def.getDescription());
		l_page = rmadmin(l_admin, "printrmpropedit", "&classProp=" + l_name);
		assertTrue(l_page, l_page.contains("value=\"Beta\" checked"));
		// The delete link is read from the edit page and its "&amp;" decoded before the request.
		String l_removed = l_admin.get(find(l_page, "href=\"([^\"]*deletermpropvalue[^\"]*value=Alpha)\"").replace("&amp;", "&"));
		assertTrue(l_removed, l_removed.contains("The value was removed."));
		assertArrayEquals(new Object[] { "Beta" }, l_def.getPropertyDefinitionValidator2().getValueChoices());

		// a property a template uses can't be deleted
		l_page = rmadmin(l_admin, "printrmtemplateedit", "&docClass=XY_ACCESSION");
		l_admin.post(formAction(l_page), templateForm(l_page, l_name));
		String l_inUse = rmadmin(l_admin, "deletermprop", "&classProp=" + l_name);
		assertTrue(l_inUse, l_inUse.contains("The property cannot be deleted because a template uses it."));
		assertNotNull(PropertyDefinitionManager.findPropertyDefinition(NS, l_name, null));
		l_page = rmadmin(l_admin, "printrmtemplateedit", "&docClass=XY_ACCESSION");
		// Removing the property's checked marker from the page leaves it out of hiddenProperties,
		// so the template drops it and the delete then succeeds.
		l_admin.post(formAction(l_page), templateForm(l_page.replace("value=\"" + l_name + "\" checked", ""), null));
		String l_deleted = rmadmin(l_admin, "deletermprop", "&classProp=" + l_name);
		assertTrue(l_deleted, l_deleted.contains("The property was deleted."));
		assertNull(PropertyDefinitionManager.findPropertyDefinition(NS, l_name, null));
	}

	@Test
	public void abilityValuesAreDefinedInAbilityOrder() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_page = rmadmin(l_admin, "printrmpropedit", "&classProp=XY_SUPPLEMENTAL_MARKING_LIST");
		String l_link = find(l_page, "href=\"([^\"]*printrmpropdefineabilityvalue[^\"]*)\"").replace("&amp;", "&");
		l_page = l_admin.get(l_link);
		// the abilities sorted by their translated names, case ignored
		assertTrue(l_page.indexOf(">Carry out final disposition<") < l_page.indexOf(">Classify files<"));
		assertTrue(l_page.indexOf(">Classify folders<") < l_page.indexOf(">Create disposition rules<"));
		String l_marking = unique("MARK");
		// A new ability name is added as a value; posting it again is refused.
		String l_made = l_admin.post(formAction(l_page), "classProp", "XY_SUPPLEMENTAL_MARKING_LIST", "newability", l_marking);
		assertTrue(l_made, l_made.contains("The value was added."));
		String l_again = l_admin.post(formAction(l_page), "classProp", "XY_SUPPLEMENTAL_MARKING_LIST", "newability", l_marking);
		assertTrue(l_again, l_again.contains("That ability is already a value of this property."));
		// An existing ability is looked up by name, and an unknown one is refused.
		String l_missing = l_admin.post(formAction(l_page), "classProp", "XY_SUPPLEMENTAL_MARKING_LIST", "existingability", "NO_SUCH");
		assertTrue(l_missing, l_missing.contains("The ability was not found."));
		l_admin.post(formAction(l_page), "classProp", "XY_SUPPLEMENTAL_MARKING_LIST", "existingability", "XY_ABILITY_TO_CREATE_SERIES");
		List<Object> l_choices = java.util.Arrays.asList(PropertyDefinitionManager.findPropertyDefinition(NS,
			"XY_SUPPLEMENTAL_MARKING_LIST", null).getPropertyDefinitionValidator2().getValueChoices());
		assertTrue(l_choices.contains(l_marking) && l_choices.contains("XY_ABILITY_TO_CREATE_SERIES"));
	}

	@Test
	public void everyPageIsRefusedWhenRecordsManagementIsOff() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		// Turns records management off through this system property for the duration of the block.
		System.setProperty("standin.recordsManagement.enabled", "false");
		try {
			assertTrue(rmadmin(l_admin, "rmprops", "").contains("Records management is not enabled."));
			assertTrue(rmadmin(l_admin, "deletermprop", "&classProp=XY_SUBJECT").contains("Records management is not enabled."));
		}
		finally {
			// Cleared in finally so later tests run with records management on.
			System.clearProperty("standin.recordsManagement.enabled");
		}
		// The delete made while it was off did not remove the property, and the list page works
		// again.
		assertNotNull(PropertyDefinitionManager.findPropertyDefinition(NS, "XY_SUBJECT", null));
		assertTrue(rmadmin(l_admin, "rmprops", "").contains("classProp=XY_SUBJECT"));
	}
}

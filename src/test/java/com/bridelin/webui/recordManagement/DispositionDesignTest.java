/*
 * Drives the records web UI as the signed-in administrator and checks each result against what
 * DispositionManager has stored. Each test walks a wizard or edit screen step by step: it reads
 * the first form of the page just returned, sets fields, then submits or clicks, so each step
 * depends on the page the step before returned. Bad input is usually sent first to check the error
 * message, then the valid values follow. After the UI flow, the phase and rule lookups read the
 * stored objects back by name to check steps, results, cutoff criteria and assignments.
 */
package com.bridelin.webui.recordManagement;

import static com.bridelin.webui.recordManagement.DispositionKit.VS;
import static com.bridelin.webui.recordManagement.DispositionKit.page;
import static com.bridelin.webui.recordManagement.DispositionKit.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.recordsManagement.disposition.CutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionPhase;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionStep;
import com.bridelin.storageServer.api.recordsManagement.disposition.SupersededCutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.TaskCutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.TaskRetentionStep;
import com.bridelin.storageServer.api.recordsManagement.disposition.TimerRetentionStep;
import com.bridelin.storageServer.api.recordsManagement.disposition.TransferRetentionResult;
import com.bridelin.webui.WebuiTestServer;
import com.bridelin.webui.recordManagement.DispositionKit.Form;

/** The jobs of dispositionPhase and dispositionRule: the phase and rule wizards, editing, deleting, assigning. */
public class DispositionDesignTest
{
	/**
	 * Looks the phase up by name in the default virtual server; editAndDeletePhases relies on it
	 * returning null once the phase has been deleted.
	 */
	private static RetentionPhase phase(String p_name) throws Exception
	{
		return DispositionManager.findRetentionPhase(p_name, VS, null);
	}

	/**
	 * Looks the rule up by name; assignAndDeleteRule relies on it returning null after the rule is
	 * deleted.
	 */
	private static DispositionRule rule(String p_name) throws Exception
	{
		return DispositionManager.findDispositionRule(p_name, VS, null);
	}

	@Test
	public void newPhaseWizard() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_name = unique("Phase ");
		String l_page = page(l_admin, "/records", "action=dispositionPhase&subaction=newPhase");
		// Submitting the untouched form with no name must be refused; the next line builds a fresh
		// form from the same first page, so the wizard restarts from there.
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("Enter a name for the disposition phase."));
		l_page = new Form(l_page, 0).set("phaseName", l_name).submit(l_admin);
		// Adds a task step, then tries a hold time of "x" days, which must be rejected before the
		// two-year hold is entered.
		l_page = new Form(l_page, 0).set("addStepChoice", "ADD_A_TASK").set("addStepNewTaskName", "Check it").click(l_admin, "phaseWizardPage", "2");
		l_page = new Form(l_page, 0).set("addStepChoice", "ADD_HOLD_TIME").set("addStepHoldTimeDays", "x").click(l_admin, "phaseWizardPage", "2");
		assertTrue(l_page.contains("The hold time must be a number."));
		l_page = new Form(l_page, 0).set("addStepHoldTimeDays", "").set("addStepHoldTimeYears", "2").click(l_admin, "phaseWizardPage", "2");
		// Moving step 1 brings the timer ahead of the task; the stored steps read back below
		// confirm it: index 0 is the two-year timer, index 1 the task.
		l_page = new Form(l_page, 0).click(l_admin, "stepToMove", "1");
		assertTrue(l_page, l_page.indexOf("Wait 2 years") < l_page.indexOf("Check it"));
		l_page = new Form(l_page, 0).submit(l_admin);
		// Choosing transfer without a location is refused, so the location is filled in on the
		// retry.
		l_page = new Form(l_page, 0).set("finalDispChoice", "FINAL_DISPOSITION_TRANSFER_TO").submit(l_admin);
		assertTrue(l_page.contains("Enter the transfer location."));
		l_page = new Form(l_page, 0).set("finalDispChoice", "FINAL_DISPOSITION_TRANSFER_TO").set("finalDispTransferLocation", "Archive X").submit(l_admin);
		assertTrue(l_page.contains("Final disposition: Transfer to Archive X"));
		// This last submit saves the phase; the page it returns lists the new name.
		assertTrue(new Form(l_page, 0).submit(l_admin).contains(l_name));

		RetentionStep[] l_steps = phase(l_name).getSteps(null);
		assertEquals(2, ((TimerRetentionStep) l_steps[0]).getYears());
		assertEquals("Check it", ((TaskRetentionStep) l_steps[1]).getTaskName());
		assertEquals("Archive X", ((TransferRetentionResult) phase(l_name).getRetentionResult(null)).getTransferLocation());
	}

	@Test
	public void editAndDeletePhases() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		// Builds a rule with DispositionKit and takes the name of its first phase, so the phase
		// being edited is one a rule uses, which the delete below must refuse.
		String l_used = rule(DispositionKit.rule(null, "Look", "destroy")).getRetentionPhases(null)[0].getName(null);
		String l_page = page(l_admin, "/records", "action=dispositionPhase&subaction=confirmPhaseEdit&phaseID=" + l_used);
		l_page = new Form(l_page, 0).submit(l_admin);
		// edit the task step, begin a new step and cancel it, then save under a new name
		l_page = new Form(l_page, 0).click(l_admin, "stepToEdit", "0");
		l_page = new Form(l_page, 0).set("addStepNewTaskName", "Look again").submit(l_admin);
		// Opens step 1 and abandons it with cancelStepEdit; the saved phase still has exactly one
		// step, so the cancelled edit leaves nothing behind.
		l_page = new Form(l_page, 0).click(l_admin, "stepToEdit", "1");
		l_page = new Form(l_page, 0).set("addStepChoice", "WHEN_RECORD_SUPERSEDED").click(l_admin, null, "cancelStepEdit");
		assertTrue(l_page.contains("Look again") && !l_page.contains("When the record is superseded"));
		String l_renamed = l_used + "b";
		// doSave stores the phase under the new name; all later lookups use that name.
		assertTrue(new Form(l_page, 0).set("phaseName", l_renamed).click(l_admin, "doSave", "true").contains(l_renamed));
		assertEquals(1, phase(l_renamed).getSteps(null).length);
		assertEquals("Look again", ((TaskRetentionStep) phase(l_renamed).getSteps(null)[0]).getTaskName());

		// a phase that a rule uses stays; another goes
		l_page = page(l_admin, "/records", "action=dispositionPhase&subaction=deletePhase&phaseID=" + l_renamed);
		assertTrue(l_page.contains("cannot be deleted because a disposition rule uses it"));
		String l_spare = unique("Spare");
		// A phase made directly through the manager, used by no rule, so deleting it succeeds
		// while the used phase stays.
		DispositionManager.createRetentionPhase(l_spare, "", VS, null);
		page(l_admin, "/records", "action=dispositionPhase&subaction=deletePhase&phaseID=" + l_spare);
		assertNull(phase(l_spare));
		assertTrue(phase(l_renamed) != null);
	}

	@Test
	public void newRuleWizard() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_phase = unique("P");
		// Gives the phase a destroy result so the rule wizard can offer it.
		DispositionManager.createRetentionPhase(l_phase, "", VS, null).makeResultDestroy(null);
		String l_name = unique("Rule ");
		String l_page = page(l_admin, "/records", "action=dispositionRule&subaction=add");
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("Enter a name for the disposition rule."));
		l_page = new Form(l_page, 0).set("name", l_name).set("description", "two criteria").submit(l_admin);
		// Adds criteria by code: choice 2 with task "Close" shows as "when Close", choice 7 with a
		// span shows as "after 3 years", and choice 6 is stored as a superseded criterion.
		l_page = new Form(l_page, 0).set("cutoffChoice", "2").set("cutoffTask", "Close").click(l_admin, "ruleWizardPage", "2");
		l_page = new Form(l_page, 0).set("cutoffChoice", "7").set("cutoffSpanYears", "0").click(l_admin, "ruleWizardPage", "2");
		// A span of 0 years is rejected; the retry uses 3.
		assertTrue(l_page.contains("Enter a valid time span."));
		l_page = new Form(l_page, 0).set("cutoffChoice", "7").set("cutoffSpanYears", "3").click(l_admin, "ruleWizardPage", "2");
		l_page = new Form(l_page, 0).set("cutoffChoice", "6").click(l_admin, "ruleWizardPage", "2");
		// Deleting criterion 1 removes the 3-year span, leaving the task and superseded criteria,
		// read back as indexes 0 and 1.
		l_page = new Form(l_page, 0).click(l_admin, "critToDelete", "1");
		assertTrue(l_page.contains("when Close") && !l_page.contains("after 3 years"));
		// Mode "1" is shown as "all criteria are met" and is stored as 1.
		l_page = new Form(l_page, 0).set("cutoffCritMode", "1").submit(l_admin);
		// Ticks the checkbox just before the phase's label, so the rule gets that phase.
		l_page = new Form(l_page, 0).checkBefore(l_phase + "</label>").submit(l_admin);
		assertTrue(l_page, l_page.contains("Cutoff (all criteria are met)") && l_page.contains(l_phase));
		assertTrue(new Form(l_page, 0).submit(l_admin).contains(l_name));

		DispositionRule l_rule = rule(l_name);
		CutoffCriteria[] l_criteria = l_rule.getCutoff(null).getCutoffCriteria(null);
		assertEquals("Close", ((TaskCutoffCriteria) l_criteria[0]).getTaskName());
		assertTrue(l_criteria[1] instanceof SupersededCutoffCriteria);
		assertEquals(1, l_rule.getCutoff(null).getCutoffCriteriaMode(null));
		assertEquals(l_phase, l_rule.getRetentionPhases(null)[0].getName(null));
	}

	@Test
	public void editRuleCutoffAndPhases() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_name = DispositionKit.rule("Close", null, "destroy");
		String l_other = unique("P");
		DispositionManager.createRetentionPhase(l_other, "", VS, null).makeResultDestroy(null);
		String l_page = page(l_admin, "/records", "action=dispositionRule&subaction=confirmEditRule&ruleID=" + l_name);
		l_page = new Form(l_page, 0).submit(l_admin);
		l_page = new Form(l_page, 0).click(l_admin, null, "changeCutoff");
		// Choice 5 shows as "at the end of the fiscal year"; the read-back at the end expects the
		// rule to hold two cutoff criteria after this change.
		l_page = new Form(l_page, 0).set("cutoffChoice", "5").submit(l_admin);
		l_page = new Form(l_page, 0).click(l_admin, null, "saveCutoffChanges");
		assertTrue(l_page.contains("at the end of the fiscal year"));
		l_page = new Form(l_page, 0).click(l_admin, null, "changePhases");
		l_page = new Form(l_page, 0).click(l_admin, null, "addPhase");
		l_page = new Form(l_page, 0).checkBefore(l_other + "</label>").submit(l_admin);
		// Removing phase 0 drops the rule's original phase, leaving only the newly added one, as
		// the final checks confirm.
		l_page = new Form(l_page, 0).click(l_admin, "phaseToDelete", "0");
		l_page = new Form(l_page, 0).click(l_admin, null, "savePhaseChanges");
		String l_renamed = l_name + "b";
		// Renaming and submitting saves the rule; it is read back under the new name.
		assertTrue(new Form(l_page, 0).set("name", l_renamed).submit(l_admin).contains(l_renamed));

		DispositionRule l_rule = rule(l_renamed);
		assertEquals(2, l_rule.getCutoff(null).getCutoffCriteria(null).length);
		assertEquals(1, l_rule.getRetentionPhases(null).length);
		assertEquals(l_other, l_rule.getRetentionPhases(null)[0].getName(null));
	}

	@Test
	public void assignAndDeleteRule() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = DispositionKit.category();
		String l_name = DispositionKit.rule(null, null, "destroy");
		// With no rule assigned yet, the category's view offers the assign form.
		String l_page = page(l_admin, l_category, "action=dispositionRule&subaction=viewRule");
		assertTrue(l_page.contains("Assign a disposition rule"));
		// Assigns by rule name; the stored assignment is then checked on the folder itself and on
		// the view page.
		new Form(l_page, 0).set("ruleID", l_name).submit(l_admin);
		FileSystemDirectory l_dir = (FileSystemDirectory) DispositionKit.entry(l_category);
		assertEquals(l_name, DispositionManager.getDispositionRule(l_dir, null).getName(null));
		assertTrue(page(l_admin, l_category, "action=dispositionRule&subaction=viewRule").contains("Disposition rule: " + l_name));

		l_page = page(l_admin, "/records", "action=dispositionRule&subaction=confirmDelete&ruleID=" + l_name);
		// The delete confirmation lists the category that uses the rule.
		assertTrue(l_page.contains(l_category));
		// Confirming deletes the rule and also clears its assignment on the category folder.
		new Form(l_page, 0).submit(l_admin);
		assertNull(rule(l_name));
		assertNull(DispositionManager.getDispositionRule(l_dir, null));
	}
}

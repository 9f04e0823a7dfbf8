package com.ca.endevor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.tests.Stand;

/** Connect to a repository, load its inventory into the tree, remove it. */
class ConnectionJobTest {

	@Test
	void connectLoadsInventoryTreeAndRemoveDropsIt() throws Exception {
		Stand.connect("T11");
		RepositoryTreeNode repo = RepositoryController.getInstance().fetchRepositoryNode("T11");
		StringBuilder tree = new StringBuilder();
		print(repo, "", tree);
		assertEquals(String.join("\n", "RepositoryTreeNode T11", "  SystemTreeNode FINANCE", "    SubSystemTreeNode LEDGER",
				"      EnvironmentTreeNode DEV", "        StageTreeNode D [1 - DEV1]", "        StageTreeNode E [2 - DEV2]",
				"      EnvironmentTreeNode QA", "        StageTreeNode Q [1 - QA1]", "        StageTreeNode R [2 - QA2]"),
				tree.substring(0, tree.indexOf("    SubSystemTreeNode PAYROLL") - 1));
		RepositoryController.getInstance().removeConnection("T11");
		assertNull(RepositoryController.getInstance().fetchRepositoryNode("T11"));
	}

	private static void print(IEndevorTreeNode n, String indent, StringBuilder out) {
		out.append(indent).append(n.getClass().getSimpleName()).append(' ').append(n.getNodeName()).append('\n');
		for (IEndevorTreeNode c : n.getChildren())
			print(c, indent + "  ", out);
	}
}

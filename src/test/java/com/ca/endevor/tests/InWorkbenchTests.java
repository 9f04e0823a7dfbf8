package com.ca.endevor.tests;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import scmstub.StandInServer;

/**
 * Starts the stand-in SCM service on a free loopback port and the IDE (Equinox with the plug-in and
 * the test fragment, on its own Xvfb display unless one is set), waits for TestRunner to run the
 * tests inside the workbench, and reports each of them.
 */
class InWorkbenchTests {

	@TestFactory
	Stream<DynamicTest> insideTheWorkbench() throws Exception {
		Path target = Paths.get("target").toAbsolutePath(); //$NON-NLS-1$
		Path results = target.resolve("it-results.txt"), log = target.resolve("it-ide.log"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.deleteIfExists(results);
		File fragment = target.toFile().listFiles((d, n) -> n.endsWith("-tests.jar"))[0]; //$NON-NLS-1$
		run(new ProcessBuilder("bash", "ide/assemble.sh", "target/it-ide", fragment.getPath())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File launcher = target.resolve("it-ide/plugins").toFile().listFiles((d, n) -> n.startsWith("org.eclipse.equinox.launcher-"))[0]; //$NON-NLS-1$ //$NON-NLS-2$
		StandInServer stub = StandInServer.start(0, Paths.get("stubs/data.json")); //$NON-NLS-1$
		Process xvfb = null;
		try {
			ProcessBuilder ide = new ProcessBuilder("java", "-Dscm.stub.port=" + stub.port(), //$NON-NLS-1$ //$NON-NLS-2$
					"-Dscm.test.results=" + results, "-Dscm.test.filter=" + System.getProperty("scm.test.filter", ".*"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					 "-jar", launcher.getPath(), "-install", "target/it-ide", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"-configuration", "target/it-ide/configuration", "-data", "target/it-workspace", "-consoleLog", "-clean"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			if (System.getenv("DISPLAY") == null) { //$NON-NLS-1$
				// Xvfb picks a free display number and writes it to its standard output
				xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1600x1000x24", "-nolisten", "tcp").start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				String d = new java.io.BufferedReader(new java.io.InputStreamReader(xvfb.getInputStream())).readLine();
				ide.environment().put("DISPLAY", ":" + d); //$NON-NLS-1$ //$NON-NLS-2$
			}
			deleteTree(target.resolve("it-workspace").toFile()); //$NON-NLS-1$
			Process p = ide.redirectErrorStream(true).redirectOutput(log.toFile()).start();
			if (!p.waitFor(8, TimeUnit.MINUTES))
				p.destroyForcibly();
		} finally {
			stub.stop();
			if (xvfb != null)
				xvfb.destroy();
		}
		if (!Files.exists(results))
			fail("no results from the IDE; its log: " + log); //$NON-NLS-1$
		List<String> lines = Files.readAllLines(results);
		if (lines.isEmpty())
			fail("no test ran inside the IDE; its log: " + log); //$NON-NLS-1$
		return lines.stream().map(l -> DynamicTest.dynamicTest(l.split(" ")[1], () -> { //$NON-NLS-1$
			if (l.startsWith("FAIL")) //$NON-NLS-1$
				fail(l.replace('\u001f', '\n'));
		}));
	}

	private static void run(ProcessBuilder pb) throws Exception {
		if (pb.inheritIO().start().waitFor() != 0)
			fail("failed: " + pb.command()); //$NON-NLS-1$
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}
}

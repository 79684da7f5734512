/*
 * Captures System.out around LineBenchmark.main("1") and expects four report lines, each of 8192
 * lines with its seconds and an lps average.
 */
package elvitro.imaging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LineBenchmarkTest {

	@Test
	public void eachRendererReportsLinesPerSecond() throws InterruptedException {
		PrintStream saved = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			LineBenchmark.main(new String[] { "1" });
			// Waits up to 200 × 100 ms for "EFLA" in the output, so reports printed after main
			// returns are still captured.
			for (int i = 0; i < 200 && !text.toString().contains("EFLA"); i++)
				Thread.sleep(100);
		} finally {
			System.setOut(saved);
		}
		String[] lines = text.toString().split("\n");
		int reports = 0;
		for (String line : lines) {
			if (line.matches(".* made 8192 lines in .* seconds, avg .* lps"))
				reports++;
		}
		assertEquals(4, reports);
	}
}

/*
 * Text output sink, with and without a trailing line break.
 */
package galderio.netSound;

public interface IDebugPrinter {
	void print(String text);
	void println(String text);
}

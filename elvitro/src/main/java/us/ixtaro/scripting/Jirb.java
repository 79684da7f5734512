/*
 * Runs an interactive Ruby session on JRuby for a command-line console and colours its text in a
 * styled document. main builds the runtime on the console's input and replaces Readline.readline
 * with a callback that prints the prompt and reads a line from System.in. It then defines a Ruby
 * class HP whose hp and hpQ run a shell command and return its output, and starts IRB. style
 * receives document text in chunks, joins them into whole lines, and colours the prompt and the
 * typed input of each line that holds an irb(main) prompt.
 */
package us.ixtaro.scripting;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.velreto.CommandLine;
import org.velreto.common.Configuration;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.impl.StyledInterface;
import org.jruby.Ruby;
import org.jruby.RubyInstanceConfig;
import org.jruby.RubyModule;
import org.jruby.runtime.Arity;
import org.jruby.runtime.Block;
import org.jruby.runtime.builtin.IRubyObject;
import org.jruby.runtime.callback.Callback;

public class Jirb implements StyledInterface {
	/**
	 * Input for the readline callback, separate from Ruby's own input, which is console.getIn().
	 */
	BufferedReader rdr = new BufferedReader(new InputStreamReader(System.in));
	
	/**
	 * Holds the text of a line that has not yet ended across style calls; start is the document
	 * offset of its first chunk.
	 */
	private StringBuilder linebuf = new StringBuilder();
	private int start = 0;
	public MutableAttributeSet promptStyle = new SimpleAttributeSet();
	public MutableAttributeSet inputStyle;
	public MutableAttributeSet outputStyle;
	public MutableAttributeSet resultStyle;
	
	public static void main(final String[] args) {
		final ConsoleInterface console = CommandLine.getConsole();
		final Jirb jirb = new Jirb();
		Thread.currentThread().setContextClassLoader(jirb.getClass().getClassLoader());
		RubyInstanceConfig config = new RubyInstanceConfig() {{
			setInput(console.getIn());
			setOutput(System.out);
			setError(System.out);
			setArgv(args);
		}};
		Ruby runtime = Ruby.newInstance(config);
		hookIntoRuntime(runtime, jirb);
		// HP is defined only once per runtime, because getClass answers null only while it is
		// absent.
		if(runtime.getClass("HP") == null){
			runtime.evalScriptlet(
				"class HP\n"
				+ "require 'java'\n"
				+ "def hp(*cmd)\n"
				+ "  _ps = org.velreto.cmdIO.ArrayCmdOut.getInstance()\n"
				+ "  org.velreto.psuedoGestalt.CommandShell.new.command(cmd.join(\" \"),true,_ps,_ps);\n"
				+ "  _result = _ps.getOutput()\n"
				+ "end\n"
				+ "\n"
				+ "def hpQ(*cmd)\n"
				+ "  _ps = org.velreto.cmdIO.QueueCmdOut.getInstance()\n"
				+ "  org.velreto.psuedoGestalt.CommandShell.new.command(cmd.join(\" \"),true,_ps,_ps);\n"
				+ "  _result = _ps.getOutput()\n"
				+ "end\n"
				+ "end"
			);
		}
		// IRB reads these flags from ARGV, and the call returns only when the session ends.
		runtime.evalScriptlet("ARGV << '--readline' << '--prompt' << 'inf-ruby';require 'irb'; require 'irb/completion';IRB.start");
	}
	
	public Jirb(){
		StyleConstants.setForeground(promptStyle, new Color(164, 0, 0));
		inputStyle = new SimpleAttributeSet();
		StyleConstants.setForeground(inputStyle, new Color(32, 74, 135));
		outputStyle = new SimpleAttributeSet();
		StyleConstants.setForeground(outputStyle, Color.darkGray);
		resultStyle = new SimpleAttributeSet();
		StyleConstants.setItalic(resultStyle, true);
		StyleConstants.setForeground(resultStyle, new Color(32, 74, 135));
	}
	
	private static void hookIntoRuntime(final Ruby runtime, final Jirb jirb) {
		runtime.getLoadService().require("readline");
        // The readline library is required just above so that this module exists before its
        // function is replaced.
        RubyModule readlineM = runtime.getModule("Readline");
        readlineM.defineModuleFunction("readline", new Callback() {

            @Override
            public Arity getArity() {
                return Arity.twoArguments();
            }

            @Override
            public IRubyObject execute(IRubyObject recv, IRubyObject[] args, Block block) {
                // The end of the input answers nil, as readline does.
                String line = jirb.readLine(args[0].toString());
                return line == null ? runtime.getNil() : runtime.newString(line);
            }
        });
    }
	
	private String readLine( String prompt ) {
		// A prompt such as irb(main):001:0> followed by a space prints without the space.
		System.out.print(prompt.trim());
		try {
			return rdr.readLine();
		} catch(IOException ioex){
			ioex.printStackTrace();
		}
		// Read errors also end in null, which the callback turns into nil.
		return null;
	}

    public String getStyleName() {
    	return null;
    }
	
	/**
	 * Text not ending in a newline is buffered and true is returned without styling. For example,
	 * the chunk irb(main):001:0> 1+1 followed by a newline chunk joins into 21 characters. The
	 * first 16, up to the '>', get promptStyle and the last 5 get inputStyle.
	 */
	public boolean style(String text, DefaultStyledDocument doc, int start){
		Configuration.getSysOut().println("style: " + text);
		if(!text.endsWith("\n")){
			if(linebuf.length() == 0){
				this.start = start;
			}
			linebuf.append(text);
			return true;
		}else if(linebuf.length() != 0){
			// The joined line begins where its first chunk did, so that offset replaces the one
			// passed in.
			start = this.start;
			text = linebuf.append(text).toString();
			linebuf.setLength(0);
		}
		int idx = text.indexOf("irb(main)");
		if(idx > -1){
			doc.setCharacterAttributes(
				start,
				text.indexOf(">")+1,
				promptStyle,
				false
			);
			if(text.length() > text.indexOf('>')+1){
				idx = text.indexOf('>')+1;
				doc.setCharacterAttributes(
					start + idx,
					text.length()-idx,
					inputStyle,
					false
				);
			}
		}
		return true;
	}
}

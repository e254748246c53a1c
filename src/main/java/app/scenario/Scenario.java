/*
 * Parses a level layout text resource into a ten-column grid of small digit values plus level
 * targets. Both loaders read the whole resource byte by byte and split it into lines. They then
 * fill grid[column][row] from alternating even and odd rows. loadScenario first consumes a header
 * of targets and a ball list, while loadSimpleScenario treats every line as a grid row and sets
 * targets and balls to fixed values. Callers read the public fields after a return of 1; on
 * failure, rowCount and grid may already have been overwritten.
 */
package app.scenario;

import app.midlet.ResourceLoader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Scenario
{
	/**
	 * Index of the last grid row, counted from grid row 0.
	 */
	public int offset = 0;
	/**
	 * All lines read, header lines included; set to 0 when a grid row is too short.
	 */
	public int rowCount = 0;
	/**
	 * Indexed [column][row], ten columns wide.
	 */
	public char[][] grid = null;
	public int timeLimit;
	public int targetScore;
	public int twoStarScore;
	public int targetItems;
	public int threeStarScore;
	/**
	 * One entry per character of the ball line; loadSimpleScenario sets it to 1 through 5.
	 */
	public int[] balls;
	
	private int ballCount;
	
	/**
	 * Full format: time, score, item and two-star lines, three shot lines, a three-star score, a
	 * ball count, an optional ball line, then an even number of grid rows. Returns 1 on success
	 * and 0 on a missing file, short data or a bad row.
	 */
	public final int loadScenario(String name)
	{
		Vector lines = new Vector();
		
		try 
		{
			InputStream is = ResourceLoader.openResource(name);

            if (is == null)
            {
            	return 0;
            }
            
			int c;	
			StringBuffer text = new StringBuffer();

			// Each byte becomes one char, so multi-byte characters are not decoded.
			while ((c = is.read()) != -1) 
			{
				text.append((char) c);
			}
			is.close();
			
			StringBuffer line = new StringBuffer();
			
			int n = text.length();
			for(int i = 0; i < n; ++i)
			{
				char ch;
				// A CR directly followed by LF makes a single line break; a lone CR or LF is one too.
				if((ch = text.charAt(i)) == '\r' || ch == '\n')
				{
				    lines.addElement(line.toString());
				    // An end past the buffer's length is clamped, so this empties the line buffer.
				    line.delete(0, text.length());
				    if(ch == '\r' && i + 1 < n && text.charAt(i + 1) == '\n')
				        i++;
				}
				else
				{
				    line.append(ch);
				}
			}
			
			// Keeps a final line that has no line break; a trailing break adds no empty line, but
			// blank lines inside the text are kept.
			if(line.length() > 0)
			{
			    lines.addElement(line.toString());
			    line.delete(0, text.length());
			}
		}
		catch (IOException e) 
		{
			System.out.println("Error1 scenario reading");
			e.printStackTrace();
			return 0;
		}
		
		rowCount = lines.size();
		System.out.println("Scenario row size: " + rowCount);
		// Sized before the nine header lines and the ball line are removed, so it is larger than
		// the grid rows actually filled.
		grid = new char[10][rowCount];
		
		// Only an empty first line is rejected here. Header values are parsed outside the try,
		// which catches only IOException, so a non-numeric header throws NumberFormatException
		// instead of returning 0.
		if(lines.size() == 0 || ((String)lines.elementAt(0)).length() == 0)
		{
			System.out.println("Error2 scenario reading");
			return 0;
		}
		
		String timeLine = (String)lines.elementAt(0);
		String scoreLine = (String)lines.elementAt(1);
		String itemsLine = (String)lines.elementAt(2);
		String twoStarLine = (String)lines.elementAt(3);
	    
		lines.removeElementAt(0);
		lines.removeElementAt(0);
		lines.removeElementAt(0);
		lines.removeElementAt(0);
		
		timeLimit = Integer.parseInt(timeLine);
		targetScore = Integer.parseInt(scoreLine);
		// targetItems is read from the third line and twoStarScore from the fourth.
		targetItems = Integer.parseInt(itemsLine);
		twoStarScore = Integer.parseInt(twoStarLine);
		
		String shotsOne = (String)lines.elementAt(0);
		String shotsTwo = (String)lines.elementAt(1);
		String shotsThree = (String)lines.elementAt(2);
		String threeStarLine = (String)lines.elementAt(3);
		
		lines.removeElementAt(0);
		lines.removeElementAt(0);
		lines.removeElementAt(0);
		lines.removeElementAt(0);
		
		Integer.parseInt(shotsOne);
		Integer.parseInt(shotsTwo);
		Integer.parseInt(shotsThree);
		threeStarScore = Integer.parseInt(threeStarLine);
		
		String ballsCount = (String)lines.elementAt(0);
		lines.removeElementAt(0);
		ballCount = Integer.parseInt(ballsCount);
		
		if(ballCount > 0)
		{
			balls = new int[ballCount];
			String ballsLine = (String)lines.elementAt(0);
			lines.removeElementAt(0);
			
			System.out.println("Reading balls from file: " + ballCount);
			for(int i = 0; i < ballCount; ++i)
			{
				String digit = ballsLine.substring(i, i + 1);
				int ball = Integer.parseInt(digit);
				System.out.println(">:" + ball);
				balls[i] = ball;
			}
		}
		else
		    lines.removeElementAt(0);
		
		// An odd number of remaining lines fails before any grid row is stored.
		if(lines.size() % 2 > 0)
		{
			System.out.println("Error reading scenario ... odd number of lines");
			return 0;
		}
		
		for(int i = 0; i < lines.size(); ++i)
		{
			String str = (String)lines.elementAt(i);
			
			int n = str.length();
			// Even rows need 19 characters and use positions 0, 2, ..., 18; odd rows need 20 and
			// use 1, 3, ..., 19, so each odd row sits one character to the right of its even
			// neighbours.
			if(i % 2 == 0 && n < 19)
			{
				System.out.println("Error scenario reading (line " + (i + 1) + ")");
				rowCount = 0;
				return 0;
			}
			if(i % 2 > 0 && n < 20)
			{
				System.out.println("Error scenario reading (line " + (i + 1) + ")");
				rowCount = 0;
				return 0;
			}
			
			if(i % 2 == 0)
			{
				grid[0][i] = (char)(str.charAt(0) - 48);
				grid[1][i] = (char)(str.charAt(2) - 48);
				grid[2][i] = (char)(str.charAt(4) - 48);
				grid[3][i] = (char)(str.charAt(6) - 48);
				grid[4][i] = (char)(str.charAt(8) - 48);
				grid[5][i] = (char)(str.charAt(10) - 48);
				grid[6][i] = (char)(str.charAt(12) - 48);
				grid[7][i] = (char)(str.charAt(14) - 48);
				grid[8][i] = (char)(str.charAt(16) - 48);
				grid[9][i] = (char)(str.charAt(18) - 48);
			}
			else
			{
				grid[0][i] = (char)(str.charAt(1) - 48);
				grid[1][i] = (char)(str.charAt(3) - 48);
				grid[2][i] = (char)(str.charAt(5) - 48);
				grid[3][i] = (char)(str.charAt(7) - 48);
				grid[4][i] = (char)(str.charAt(9) - 48);
				grid[5][i] = (char)(str.charAt(11) - 48);
				grid[6][i] = (char)(str.charAt(13) - 48);
				grid[7][i] = (char)(str.charAt(15) - 48);
				grid[8][i] = (char)(str.charAt(17) - 48);
				grid[9][i] = (char)(str.charAt(19) - 48);
			}
			n = str.length();
		}
		// rowCount still counts the ten header lines (the ball line or its blank stand-in is the
		// tenth), so the last grid row is rowCount - 1 - 10. For example, 18 lines give offset 7.
		offset = rowCount - 1 - 10;
		System.out.println("Scenario m_nOffset: " + offset);
		return 1;
	}

	/**
	 * Uses the same line splitting and row rules as loadScenario, but with no header: every line
	 * is a grid row, so offset is rowCount - 1, e.g. 12 lines give 11. balls becomes 1 to 5,
	 * timeLimit and the three targets are set to 10000000, and threeStarScore keeps its previous
	 * value.
	 */
	public final int loadSimpleScenario(String name)
	{
		Vector lines = new Vector();
		
		try 
		{
			InputStream is = ResourceLoader.openResource(name);

            if (is == null)
            {
            	return 0;
            }
            
			int c;	
			StringBuffer text = new StringBuffer();

			while ((c = is.read()) != -1) 
			{
				text.append((char) c);
			}
			is.close();
			
			StringBuffer line = new StringBuffer();
			
			int n = text.length();
			for(int i = 0; i < n; ++i)
			{
				char ch;
				if((ch = text.charAt(i)) == '\r' || ch == '\n')
				{
				    lines.addElement(line.toString());
				    line.delete(0, text.length());
				    if(ch == '\r' && i + 1 < n && text.charAt(i + 1) == '\n')
				        i++;
				}
				else
				{
				    line.append(ch);
				}
			}
			
			if(line.length() > 0)
			{
			    lines.addElement(line.toString());
			    line.delete(0, text.length());
			}
		}
		catch (IOException e) 
		{
			System.out.println("Error1 scenario reading");
			e.printStackTrace();
			return 0;
		}
		
		rowCount = lines.size();
		System.out.println("Scenario row size: " + rowCount);
		grid = new char[10][rowCount];
		
		if(lines.size() == 0 || ((String)lines.elementAt(0)).length() == 0)
		{
			System.out.println("Error2 scenario reading");
			return 0;
		}
		
		if(lines.size() % 2 > 0)
		{
			System.out.println("Error reading scenario ... odd number of lines");
			return 0;
		}
		
		for(int i = 0; i < lines.size(); ++i)
		{
			String str = (String)lines.elementAt(i);
			
			int n = str.length();
			if(i % 2 == 0 && n < 19)
			{
				System.out.println("Error scenario reading (line " + (i + 1) + ")");
				rowCount = 0;
				return 0;
			}
			if(i % 2 > 0 && n < 20)
			{
				System.out.println("Error scenario reading (line " + (i + 1) + ")");
				rowCount = 0;
				return 0;
			}
			
			if(i % 2 == 0)
			{
				grid[0][i] = (char)(str.charAt(0) - 48);
				grid[1][i] = (char)(str.charAt(2) - 48);
				grid[2][i] = (char)(str.charAt(4) - 48);
				grid[3][i] = (char)(str.charAt(6) - 48);
				grid[4][i] = (char)(str.charAt(8) - 48);
				grid[5][i] = (char)(str.charAt(10) - 48);
				grid[6][i] = (char)(str.charAt(12) - 48);
				grid[7][i] = (char)(str.charAt(14) - 48);
				grid[8][i] = (char)(str.charAt(16) - 48);
				grid[9][i] = (char)(str.charAt(18) - 48);
			}
			else
			{
				grid[0][i] = (char)(str.charAt(1) - 48);
				grid[1][i] = (char)(str.charAt(3) - 48);
				grid[2][i] = (char)(str.charAt(5) - 48);
				grid[3][i] = (char)(str.charAt(7) - 48);
				grid[4][i] = (char)(str.charAt(9) - 48);
				grid[5][i] = (char)(str.charAt(11) - 48);
				grid[6][i] = (char)(str.charAt(13) - 48);
				grid[7][i] = (char)(str.charAt(15) - 48);
				grid[8][i] = (char)(str.charAt(17) - 48);
				grid[9][i] = (char)(str.charAt(19) - 48);
			}
			n = str.length();
		}
		offset = rowCount - 1;
		System.out.println("Scenario m_nOffset: " + offset);
		
		balls = new int[5];
		for(int i = 0; i < 5; i++)
		{
		    balls[i] = i+1;
		}
		
		targetScore = 10000000;
		timeLimit = 10000000;
		targetItems = 10000000;
		twoStarScore = 10000000;
		
		return 1;
	}
	
}

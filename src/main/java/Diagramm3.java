import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

// ; wenn ein Diagramm ausgegeben wird, sollte sep nicht mehr vorkommen

public class Diagramm3 extends Applet implements Runnable
{
	/**
	 * The whole chart is drawn once in init into an offscreen image, and the thread started in
	 * start only asks for one repaint of it.
	 */
	Thread AppletThread;   // applet thread
	final int HBAR=0,VBAR=1,LINE=2; // graph types

	// Global variables:

	int ValuesNum;   // number of values
	int [] SValue;   // array of values
	Color [] SColor; // array of colors
	String [] SLabel;// array of labels
	double MaxValue; // largest value
	int TotalValue;  // sum of all values
	
	int GraphType;   // type of histogram HBAR,VBAR,LINE
	int VBase;       // base for each column or row
	double VSingle;  // normalized value for a single unit
	
	int XOrigin;     // starting X for current column or row
	int YOrigin;     // starting Y for current column or row
	
	Image OSImage; Graphics OSGraphics; // offscreen image and graphics
	
	Image BackImage;                      // background image
	boolean IsBackImage;

	Color BackColor = Color.gray;    // default background color
	Color TextColor = Color.black;   // default text color

	int LRectHeight;                 // height of legend rectangle
	Font MyFont; FontMetrics MyFontM;// graph font and its metrics
	
	
	int TitleHeight;                 // height of title and its indentation
	String Title;                    // title of graph
	
	
	// constructor
	public Diagramm3()
	{
		IsBackImage = false;
	}
	
//-------------------------------------------------------------------------
	
	//get parameter, default flaggen
	String getParameter(String name, String defaultValue) 
	{
		// The default is used only when the parameter is absent. An empty value is returned as it
		// is.
		name=getParameter(name);
		if (name!=null) {return name;}
		else {return defaultValue;}
	}

//-------------------------------------------------------------------------
	// split a string at the separator character
	String[] getParameterList(String text,char separator)
	{
		String workString = text;
		String[] stringList = null;
		if (text!=null)
		{
			int separatorIndex;
			int length = 0;
			// This first pass only counts the fields. A trailing separator adds no empty field, so
			// "a|b|" gives 2, while "a||b" gives 3 with an empty middle field and "" gives an
			// empty array.
			while ((separatorIndex = workString.indexOf(separator))>=0)
			{
				workString = workString.substring(separatorIndex+1);
				length++;
			}
			if (workString.length()>0) length++;
			stringList = new String[length];
			workString=text;
			for (int i=0;i<stringList.length;i++)
			{
				separatorIndex = workString.indexOf(separator);
				if (separatorIndex<0)
				{
					// Only the last field has no separator after it, so the loop ends here.
					stringList[i]=workString.substring(0,workString.length());
					workString = null;
				}
				else
				{
					stringList[i]=workString.substring(0,separatorIndex);
					workString = workString.substring(separatorIndex+1);
				}
			}
			return stringList;
		}
		return null;
	}
	
	// split a string at the separator character and parse each part as int
	int[] getParameterIntList(String text,char separator)
	{
		String workString = text;
		int[] intList = null;
		if (text!=null)
		{
			int separatorIndex;
			int length = 0;
			while ((separatorIndex = workString.indexOf(separator))>=0)
			{
				workString = workString.substring(separatorIndex+1);
				length++;
			}
			if (workString.length()>0) length++;
			intList = new int[length];
			workString=text;
			for (int i=0;i<intList.length;i++)
			{
				separatorIndex = workString.indexOf(separator);
				if (separatorIndex<0)
				{
					intList[i]=Integer.parseInt(workString.substring(0,workString.length()));
					workString = null;
				}
				else
				{
					intList[i]=Integer.parseInt(workString.substring(0,separatorIndex));
					workString = workString.substring(separatorIndex+1);
				}
			}
			return intList;
		}
		return null;
	}
	
//-------------------------------------------------------------------------
	
	//init array
	public int DefineArrays(int lines)
	{
	// define local variables
		// arrays for storing values, colors, and labels
		SValue = new int[lines]; SColor = new Color[lines]; SLabel = new String[lines];
		// initialize
		TotalValue=0; MaxValue=0;

		for (int i=0;i<lines;i++)
		{
			// Each entry must have the form "label,value,#rrggbb". An entry with fewer than three
			// fields throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
			// NumberFormatException.
			String[] tempSet = getParameterList(Input[i],',');
			SLabel[i] = tempSet[0];

				SValue[i] = Integer.parseInt(tempSet[1]);

				// substring(1) drops the leading character, and the rest is read as hex RGB, so
				// "#8080ff" gives 0x8080ff.
				SColor[i] = new Color(Integer.parseInt(tempSet[2].substring(1), 16));

			if (SValue[i] > MaxValue) MaxValue = SValue[i]; 

			TotalValue=TotalValue + SValue[i];
		}
	return lines;
	}
	
	//parse die Art Matrix
	public int ParseGraphType(String Type)
	{
	
	
		if ( Type.compareTo("vertikal")==0 ) { return VBAR ;}
		else if ( Type.compareTo("linie")==0 ) { return LINE ;}
		
		else {return HBAR;} // default style


	
	}
	
	
	// analyse and calculate number of columns and rows needed for legend
	public void PrepareGraph()
	{
		// define arrays and parse parameters from the HTML file
		ValuesNum=DefineArrays(Input.length);
		
		
		
	  // define font for graph
		MyFont = new Font("Times", Font.BOLD, 12);
		MyFontM = getGraphics().getFontMetrics(MyFont);

	  // calculate dimensions of "legend" rectangle
		int TotalLines=1;       // number of lines of legend text
		int LabelX=0;           // x coordinate of last text label

		// calculate dimensions
		for(int i=0;i<ValuesNum;i++){
			// The constants (11 for box plus gap, 10 between entries, 4 for the border) mirror
			// PrepareLegend. The line count and so LRectHeight stay right only while both agree.
			if ((LabelX+MyFontM.stringWidth(SLabel[i])+21)>=getSize().width-4)
				// label goes beyond end of line - display it on next line
			{ TotalLines++; LabelX=0; }
			// advance past label
			if (LabelX==0) { LabelX=LabelX+11+MyFontM.stringWidth(SLabel[i]);}
			else { LabelX=LabelX+11+MyFontM.stringWidth(SLabel[i])+10;}
		}
		// This gives 3 px between lines and 10 px of padding. For example, 2 lines at font height
		// 15 give 2*15+3+10 = 43.
		LRectHeight=TotalLines*MyFontM.getHeight()+(TotalLines-1)*3 + 10;

		// A missing parameter gives VBAR, and any unrecognised text gives HBAR.
		GraphType=ParseGraphType(getParameter("Art","vertikal"));

		// do some initialization based on bar orientation and legend rectangle size
		switch(GraphType){
			case HBAR:
			// define useful parameters
			int MaxValueWidth=MyFontM.stringWidth(Double.toString(MaxValue));
				// Each row gets an equal share of the height left over. For example,
				// (300-43-20-30-2)/6 = 34 px. ValuesNum of 0 would throw ArithmeticException.
				VBase=(getSize().height-LRectHeight-TitleHeight-MaxValueWidth-2)/ValuesNum;
				// This is pixels per unit, so the largest bar leaves room for its value. For example,
				// (400-30)/1000 = 0.37.
				VSingle=(getSize().width-MaxValueWidth)/MaxValue;
			break;
			case VBAR:
			// define useful parameters
			int FontHeight=MyFontM.getHeight();
				// The columns share 95% of the width. For example, 380/6 = 63 px each.
				VBase=((int)(getSize().width*0.95))/ValuesNum;
				// The largest value reaches the top of the area below the title. For example,
				// (300-43-20-15-2)/1000 = 0.22.
				VSingle=(getSize().height-LRectHeight-TitleHeight-FontHeight-2)/MaxValue;
			break;
			case LINE:
			// define useful parameters
				VBase=getSize().width/ValuesNum;
				VSingle=(getSize().height-LRectHeight-TitleHeight-MyFontM.getHeight()-2)/MaxValue;
			break;
		}
	}

	//legendenfelder in der Legende prints
	public void PrepareLegend(Graphics g, int RectX, int RectY)
	{
		// define local variables
	    int LabelX=4;        // x coordinate of last text label

		// draw "legend" rectangle
			g.setColor(TextColor);

			g.drawRect(RectX+1,RectY+1,getSize().width-3,LRectHeight-3);

		int TextY=RectY+3+MyFontM.getHeight();
		int BoxY1=TextY-MyFontM.getHeight()/2;
		// This stops one short because each step looks at label i+1 to decide whether to wrap. The
		// last entry is drawn after the loop, so ValuesNum must be at least 1.
		for(int i=0;i<ValuesNum-1;i++){
			g.setColor(SColor[i]);
			g.fill3DRect(LabelX,BoxY1-2,8,8,true);
			LabelX+=11;
			g.setColor(TextColor);
			g.drawString(SLabel[i], LabelX, TextY);
			LabelX+=MyFontM.stringWidth(SLabel[i]);
			if ((LabelX+21+MyFontM.stringWidth(SLabel[i+1]))>=getSize().width-4)
				{ LabelX=4; TextY+=3+MyFontM.getHeight(); BoxY1=TextY-MyFontM.getHeight()/2; }
			else LabelX+=10;
		}
		g.setColor(SColor[ValuesNum-1]);
		g.fill3DRect(LabelX,BoxY1-2,8,8,true);
		LabelX+=10;
		g.setColor(TextColor);
		g.drawString(SLabel[ValuesNum-1], LabelX, TextY);
	}

	//generatgraph, bild mal so
	public void GenerateGraph()
	{
	// define local variables
        int PointOffset=0,PrevX=-1,PrevY=-1;

	// render chart's graphics to OffScreen Image bitmap

	  // create the off screen bitmap and associated Graphics
		OSImage = createImage( getSize().width, getSize().height );
		OSGraphics = OSImage.getGraphics();

	  // draw background color
		OSGraphics.setColor( BackColor );
		OSGraphics.fillRect( 0, 0, getSize().width, getSize().height );


	  // load and display background image if one is specified

		if(IsBackImage)
		{
		// start loading background image
	    prepareImage(BackImage, this);
		// wait until the image is completely loaded, or has failed to load
	    while ( (checkImage(BackImage, this) & (ALLBITS|ERROR|ABORT)) == 0 )
	    {
	    try
	    	{ Thread.sleep(100); }
	    catch (InterruptedException e)
	      { }

	    }
	    OSGraphics.drawImage(BackImage, 0, 0, null);
	   	}

		if(TitleHeight>0){
		// draw title
			OSGraphics.setFont(new Font("Times", Font.BOLD | Font.ITALIC, 16));
			OSGraphics.setColor(TextColor);
			FontMetrics tempM = OSGraphics.getFontMetrics(new Font("Times", Font.BOLD | Font.ITALIC, 16));
			// This centres the title. For example, (400-120)/2 = 140. The baseline 17 keeps it
			// inside TitleHeight of 20.
			int TitleX=(getSize().width-tempM.stringWidth(Title))/2;
			OSGraphics.drawString(Title, TitleX, 17);}


		// set the font
		OSGraphics.setFont(MyFont);
		
		// do some initialization based on bar orientation and legend rectangle size
		switch(GraphType)
		{
			case HBAR:
	    // define useful parameters
				XOrigin=0;
				// This centres the rows vertically above the legend.
				YOrigin=(getSize().height-LRectHeight-VBase*ValuesNum)/2+1;
			break;
			case VBAR:
	    // define useful parameters
				XOrigin=(getSize().width-VBase*ValuesNum)/2+1;
				// This is the baseline just above the legend. Bars grow upward by subtracting
				// their height from it.
				YOrigin=getSize().height-LRectHeight-1;
			break;
			case LINE:
	    // define useful parameters
				XOrigin=(getSize().width-VBase*ValuesNum)/2+1;
				PointOffset=XOrigin+VBase/2;
				YOrigin=getSize().height-LRectHeight-1;
			break;
		}
	  // draw legend rectangle and text labels for all values
		PrepareLegend(OSGraphics,0,getSize().height-LRectHeight);
	  // draw graph
		for(int n=0;n<ValuesNum;n++){
			OSGraphics.setColor(SColor[n]);
			switch(GraphType){
				case HBAR:
					// The product is truncated to int. For example, 500*0.37 gives 185 px.
					OSGraphics.fill3DRect(XOrigin,YOrigin,(int)(VSingle*SValue[n]),VBase-1,true);
		      // draw the value next to the bar
					OSGraphics.setColor(TextColor);
					OSGraphics.drawString(Integer.toString(SValue[n]),  // zahl printen
					XOrigin+(int)(VSingle*SValue[n])+1,
					YOrigin+VBase-2);

					YOrigin+=VBase;
				break;
				case VBAR:
					OSGraphics.fill3DRect(XOrigin,YOrigin-(int)(VSingle*SValue[n]),VBase-1,(int)(VSingle*SValue[n]),true);
		      // draw the value above the bar
					OSGraphics.setColor(TextColor);
					OSGraphics.drawString(Integer.toString(SValue[n]),
					XOrigin+2,
					YOrigin-(int)(VSingle*SValue[n])-1);
					XOrigin+=VBase;
				break;
				case LINE:
					OSGraphics.fill3DRect(XOrigin+PointOffset-3,YOrigin-(int)(VSingle*SValue[n])-3,7,7,true);
		      // draw the value above the point
					OSGraphics.setColor(TextColor);
					OSGraphics.drawString(Integer.toString(SValue[n]),
					XOrigin+1,
					YOrigin-(int)(VSingle*SValue[n])-1);
					// The first point has no predecessor. PrevX and PrevY keep the previous point for
					// the connecting line.
					if (n!=0){
						OSGraphics.setColor(TextColor);
						OSGraphics.drawLine(PrevX,PrevY,XOrigin+PointOffset,YOrigin-(int)(VSingle*SValue[n]));}
					PrevX=XOrigin+PointOffset;
					PrevY=YOrigin-(int)(VSingle*SValue[n]);
					XOrigin+=VBase;
				break;
			}
		}
	}

//-------------------------------------------------------------------------

	String DefaultBody = "chat,310,#8080ff|email,470,#8080ff|mlist,520,#8080ff|usenet,570,#8080ff|www,520,#8080ff|wikiweb,1000,#000080";	   

	String body; // body parameter list
	String Input[]; // input data, one "label,value,#color" entry per value
	


	// default applet routine
	public void init()
	{
		// parse parameters value from HTML file
		body=getParameter("Body", DefaultBody);
		Input=getParameterList(body,'|');
		

		// background image
		String value = getParameter("Hintergrundbild","");
		if (value.compareTo("") == 0)
		{
			 // default, no background image
		}
		else
		{
			// The image path is resolved relative to the page holding the applet.
			BackImage = getImage(getDocumentBase(),"./"+value);
			IsBackImage = true;
		}

		// background color			
		value = getParameter("Hintergrund","#cccccc");
		BackColor = new Color(Integer.parseInt(value.substring(1), 16));

		// text color			
		value = getParameter("Farbe","#000000");
		TextColor = new Color(Integer.parseInt(value.substring(1), 16));

		// graph title
		if((getParameter("Titel","")).compareTo("")==0){
			// default, no title
			TitleHeight=0;
		}
		else
		{
			Title=getParameter("Titel","Überschrift");
			TitleHeight=20;
		}

		// TitleHeight has to be set before this, because PrepareGraph subtracts it from the
		// plotting area.
		PrepareGraph();
		
		// This must come after PrepareGraph, because it uses the VBase, VSingle, MyFont and
		// LRectHeight values set there.
		GenerateGraph();
	}

	// paint routine
	public void paint(Graphics g)
	{
	    // draw the offscreen image
	    g.drawImage(OSImage, 0, 0,null);
	}

	// start thread
	public void start()
	{
	    // define thread and start it
	    AppletThread = new Thread(this);
	    AppletThread.start();
	}

	// stop thread
	public void stop()
	{
	    // stop thread
	    AppletThread = null;
	}

	// main run routine
	public void run()
	{
	    repaint();
	}
}

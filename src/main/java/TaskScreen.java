/*
 * Shows BattleUnit.taskList in a four-row scrolling window, with the selected task's description
 * below it. Visible row i maps to list entry i + scrollOffset. Each entry's toString is parsed as
 * an int n; its name is labels[370+2n] and its description labels[371+2n]. render draws the list
 * and handles touch selection, the scroll bar and the bottom buttons, while handleInput moves the
 * selection with keys. Both share selectedRow and scrollOffset and reset them to 0 when returning
 * through MenuScreen.setState(-1).
 */
import javax.microedition.lcdui.Graphics;

/**
 * 任务面板，继承了UiHelper
 */
public final class TaskScreen extends UiHelper 
{
	
	/** 单例 */
	private static TaskScreen 		instance = null;
	
	/** 滚动列表用的行下标(滚动偏移) */
	private int 	scrollOffset		= 0		;

	/** 滚动列表显示行数 */
	private int  	visibleCount 		= 4	;

	/** 当前选择的行 */
	private int		selectedRow		= 0   	;
	
	/** 标题 */
	private String 	title 			= "任务"			;

	/** 列表行高 */
	private int 	rowHeight			=  24  ;

	/** 绘制列表面板的高 */
	private int 	listHeight	= (rowHeight+gap)*visibleCount + (gap <<1)*3 ;
	
	/**
	 * TaskScreen构造方法
	 */
	private TaskScreen()		{			
					
	}	
	/**
	 * 取任务面板的单例
	 * @return 任务面板
	 */
	public static TaskScreen getInstance()		{
		
		/** Lazy实例化 */
		if( instance	== null )
		{
			// Created on the first call only, so selectedRow and scrollOffset persist until they
			// are reset on exit.
			instance 	= new TaskScreen() ;
		}
		
		return instance ;
	}		
		
	
	
	/**
	 * 绘制整个界面
	 */
	public final void render( Graphics g )
	{		
		/** 绘制背景 */
		BattleScreen.drawPanel( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight-25, 9860155, 2 ) ;
		
		/** 当前选中的角色	*/				
		currentUnit 	= BattleUnit.unitSlots[0][selectedIndex] ;		
		// Frame 8's size is needed only to centre the title icon below.
		BattleScreen.bannerTiles.computeBounds( fieldBounds, 8 ) ;

	
		/** 绘制标题图标 */
        BattleScreen.bannerTiles.drawLinked( g, 8, (GameCanvas.screenWidth-fieldBounds[2])/2, gap*3, false ) ;

	
		/** 左横幅 */
		BattleScreen.bannerTiles.computeBounds( fieldBounds, 17 ) ;
        // fieldBounds now holds frame 17's size, which is used to offset the left banner.
        BattleScreen.bannerTiles.drawLinked( g, 17, ( GameCanvas.screenWidth - fieldX ) / 2 - fieldBounds[2] + gap * 3, 8, false ) ;
		
		/** 右横幅	*/					
        BattleScreen.bannerTiles.drawLinked( g, 18, ( GameCanvas.screenWidth - fieldX ) / 2 + fieldX - ( gap * 3 ), 8, false ) ;
		
		/** 在背景上显示标题	*/			
		BattleScreen.fonts[3].drawString( title, g, (GameCanvas.screenWidth-(labelWidth<<1))/2,
			gap<<1, Graphics.TOP|Graphics.LEFT ) ;
						
		/** 绘制菜单面板	*/
		BattleScreen.drawPanel( g, gap, fieldY+(gap<<1), GameCanvas.screenWidth-(gap <<1), listHeight, 13352821, 6 ) ;

		/** 绘制列表项 */
		for( int i = 0; i < visibleCount; i++ )
		{

			// Row backgrounds are always drawn for all four rows, even when fewer tasks exist;
			// only the selected row uses the highlight colour.
			if( selectedRow != i )
			{

				/** 绘制选项面板 */
				BattleScreen.drawPanel( g, (gap <<2), fieldY + gap*(i+5) + rowHeight*i, GameCanvas.screenWidth-gap*10,  rowHeight, 7296039, 3) ;
			}
			else
			{

				/** 绘制选中的选项面板 */

				BattleScreen.drawPanel( g, (gap <<2), fieldY + gap*(i+5)+  rowHeight*i, GameCanvas.screenWidth-gap*10,  rowHeight, 15920805, 3) ;
			}		

		}
		
		/** 绘制任务详细信息的背景面框 */
		BattleScreen.drawPanel( g, gap, fieldY+listHeight+gap*3, GameCanvas.screenWidth-(gap <<1), (rowHeight)*3 + gap, 13352821, 6 ) ;
		

		
		/** 绘制一个空白的任务说明区 */
		g.setColor( 7296039 ) ;
		// The blank fill sits inside the detail panel, and the description text is drawn over it
		// at the end of render.
		g.fillRect( (gap <<2), fieldY+(listHeight+(gap*6)), GameCanvas.screenWidth-(gap <<3),  rowHeight*3-gap*5 ) ;
		
		/** 绘制列表面板滚动框 */
		UiHelper.drawScrollBar( g, 3285254, 13352821, GameCanvas.screenWidth-(gap <<2)-10, fieldY+gap*5, rowHeight*visibleCount+gap*(visibleCount-1), 
			scrollOffset, BattleUnit.taskList.size()-visibleCount ) ;
		
		/** 显示列表选项 */
		for( int i = 0 ; i < visibleCount ; i++ )	
		{
			// Rows with no matching task are skipped. The test uses i alone, not i + scrollOffset,
			// so it is exact only when scrollOffset is 0.
			if( i < BattleUnit.taskList.size() ) {
					
				if( selectedRow != i ) {
					
					/** 显示任务名 */
					g.setColor( 0 ) ;
					// If the entry parses to 3, the name comes from labels[370 + 6] = labels[376].
					g.drawString( BattleScreen.labels[370+(Integer.parseInt( BattleUnit.taskList.elementAt(i + scrollOffset).toString() )<<1)], gap*6, fieldY+gap*(i+6)+rowHeight*i, 0 ) ;
				}
				else {	
					/** 当前选中项：过长时滚动显示	*/
					g.setColor( 0 ) ;
					// Only the selected row scrolls its text, within screenWidth - gap*14, when it
					// is too long to fit.
					UiHelper.drawScrollingText( g, BattleScreen.labels[370+(Integer.parseInt( BattleUnit.taskList.elementAt(i+scrollOffset).toString() )<<1)], gap*6, fieldY+gap*(i+6)+rowHeight*i, GameCanvas.screenWidth-gap*14, 1 ) ;
				}
			}


		}

		/** 绘制底下按钮 */
		drawBottomBar( g, 1 ) ;

		final int libw = charWidth ;
		
		g.setColor( 16777215 );

		/** 触屏输入 */
		if(!GameCanvas.pointerIdle)
		{
			for( int i = 0; i < visibleCount; i++ )
			{
				// The hit rectangles match the drawn rows but stop at the scroll bar's x, so
				// touches on the bar do not select a row.
				UiHelper.setRect( UiHelper.rectBuffer, (gap <<2), fieldY+gap*(i+5)+rowHeight*i,
						GameCanvas.screenWidth-(gap <<2)-10, fieldY+gap*(i+5)+rowHeight*i+rowHeight );
				if( GameCanvas.pointerInside( UiHelper.rectBuffer ) )
				{
					// Touches on empty rows beyond the list size are ignored.
					if( i < BattleUnit.taskList.size() )
					{
						if( i != selectedRow ) {
							selectedRow 	= i 		;
							// Resetting restarts the marquee so the newly selected name scrolls
							// from its beginning.
							UiHelper.resetScrollingText() ;
						}
					}
				}
			}
			
			/** 滚动列表，得到新的滚动偏移 */
			scrollOffset = UiHelper.hitTestScrollBar( GameCanvas.screenWidth-(gap <<2)-10, fieldY+gap*5,
					rowHeight*visibleCount+gap*(visibleCount-1), scrollOffset, BattleUnit.taskList.size()-visibleCount ) ;
			
			
				
			/** 左下角按钮 */
			UiHelper.setRect( UiHelper.rectBuffer, libw/2, GameCanvas.screenHeight-lineHeight,
					libw/2 + (libw<<1), GameCanvas.screenHeight);
			// The left bottom button returns to the menu and resets the list position, as the
			// right one does.
			if( GameCanvas.pointerInside( UiHelper.rectBuffer ) )
			{
				/** 返回到主菜单 */
				MenuScreen.setState( -1 ) ;
				scrollOffset = selectedRow = 0 ;
			}

		   /** 右下角按钮 */
			UiHelper.setRect( UiHelper.rectBuffer, GameCanvas.screenWidth - (libw<<1) - libw/2,
					GameCanvas.screenHeight-lineHeight, GameCanvas.screenWidth - (libw<<1) - libw/2 + (libw<<1), GameCanvas.screenHeight );
			// The right button also clears the scrolling text and the scroll state, which the left
			// button does not.
			if( GameCanvas.pointerInside( UiHelper.rectBuffer ) )
			{
				
				/** 返回到主菜单 */
				MenuScreen.setState( -1 ) ;	
				scrollOffset = selectedRow = 0 ;
				
				/** 释放被点击的菜单 */
				UiHelper.resetScrollingText();
				BattleScreen.resetScroll() ;
			}
		}	

		// Guards against an empty list, which would make elementAt fail for the description
		// lookup.
		if( BattleUnit.taskList.size() != 0 )
		{
			/** 绘制信息说明文字 */
			BattleScreen.drawText( g, BattleScreen.labels[370+(Integer.parseInt( BattleUnit.taskList.elementAt(selectedRow+scrollOffset).toString() )<<1)+1], gap*5, 
				fieldY+listHeight+gap*6,
				GameCanvas.screenWidth-gap*10, rowHeight*3-gap*7, 0xffffff, true ) ;
		}

	}
	
	/**
	* 处理按键输入
	*/
    public final void handleInput()		{ 
			
			// Up moves the highlight within the window; on the top row it scrolls the window up
			// instead, and selectedRow stays at 0.
			if( GameCanvas.wasKeyPressed( 32768 ) ) 
			{		
				if( selectedRow == 0 && scrollOffset > 0) 
					{	
					scrollOffset-- ;	
					}
				if ( selectedRow > 0 ) 
				{	
					selectedRow-- ;		
				}	
				else { 
					selectedRow = 0 ;
					}
				
				BattleScreen.resetScroll() ;
				UiHelper.resetScrollingText();				
				return;	
			}
			else if ( GameCanvas.wasKeyPressed( 32769 ) )
			{		
				// Down scrolls only when the highlight is on the last visible row and more tasks
				// remain below; otherwise it moves the highlight, never past the last task.
				if( selectedRow == visibleCount-1 && scrollOffset < BattleUnit.taskList.size()-visibleCount ) 
				{	
					scrollOffset++;	
				}
				if( selectedRow < visibleCount-1 && selectedRow <BattleUnit.taskList.size()-1 ) 
				{	
					selectedRow++	;
				}
				
				BattleScreen.resetScroll() ;
				UiHelper.resetScrollingText();
				return ;
			}
			else if ( GameCanvas.wasKeyPressed( 16388 ) )
			{
				
				// The confirm key is consumed without any action on this screen.
				return;
			}
			else if( GameCanvas.wasKeyPressed( 16390 ) ) 
			{								
				// Back resets both indices so the list reopens at the top.
				MenuScreen.setState( -1 ) ; 
				scrollOffset = selectedRow = 0 ;
				BattleScreen.resetScroll() ;
				UiHelper.resetScrollingText();
				return;
				
			}
								

	}
	
	
		
	
}

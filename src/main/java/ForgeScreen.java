/*
 * Draws a forging screen for the units in BattleUnit.unitSlots[0], and turns touch and key input
 * into switching units, starting a forge, and leaving to scene 7. The constructor runs once,
 * through getInstance; it lays out sizes and loads the arrow, gauge and panel graphics. Each
 * render call recomputes hasTreasure and hasMaterials from the selected unit. While exec is set,
 * progress rises by 2 per frame; at 100 the gems are consumed, a promotion is tried, and waitClick
 * holds a result box until it is dismissed. handleInput and render's touch code share exec,
 * waitClick, progress and selectedIndex, and both block unit switching while exec or waitClick is
 * set.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 锻造界面
 * 显示角色的法宝和宝石；左右键切换角色
 */
public final class ForgeScreen extends UiHelper
{

	/**
	* 锻造时显示的信息
	*/
	private String msg[]=
	{"开始锻造","当前法宝为","级，打造到下一个阶段应到7级使用","锻造该法宝的宝石个数不足，需要宝石个数",
	"还没有法宝可以锻造！","当前角色的法宝已升到最高阶！","锻造成功！","锻造失败！" };

	/**
	 * Set to msg[6] or msg[7] when forging finishes, and drawn only in the waitClick result box.
	 */
	private String resultMsg;


	/** 锻造进度（0-100） */
	private static int progress = 0;

	/** 控件尺寸：切换按钮、宝石图标、进度条、槽、按钮点击区 */
	private int arrowBounds[], gemBounds[], gaugeBounds[], slotBounds[], buttonBounds[];

	/** 内容宽度——总宽度减去两倍边距 */
	private int contentWidth ;

	/** 角色信息框的高 */
	private int unitBoxHeight ;

	/** 法宝与宝石区的高 */
	private int slotAreaHeight ;

	/** 锻造按钮区的高 */
	private int buttonAreaHeight ;

	/** 文字说明框的高 */
	private int textBoxHeight ;

	/** 锻造弹出面板的高 */
	private int popupHeight;

	/** 当前角色是否有法宝 */
	private boolean	hasTreasure ;

	/** 宝石个数是否足够锻造 */
	private boolean	hasMaterials ;

	/** 正在锻造 */
	private boolean	exec;

	/** 完成锻造后让玩家点击确认 */
	private boolean	waitClick ;

	/** 锻造面板上的图形 */
	private GameObject	gaugeFrame, forgePanel ;

	/** 进度条图片 */
	private Sprite	gaugeSprite;

	/** 各阶法宝锻造所需的宝石 */
	private static byte[]	materialIds={89, 90, 91};

	/** 各阶法宝锻造所需的宝石个数 */
	private static byte[] 	materialCounts 	= {2, 3, 4};

    /** 单例 */
    private static ForgeScreen	instance ;

	/**
	* 私有构造方法：初始化尺寸和图片
	*/
   private ForgeScreen() {

       	 /** 大写数字（未使用） */
        String[] numerals = {"一", "二", "三"};

		// Each array receives six ints from computeBounds; render reads index 2 as a width and
		// index 3 as a height.
		arrowBounds = new int[6];
		gemBounds = new int[6];
		gaugeBounds = new int[6];
		slotBounds = new int[6];
		buttonBounds = new int[6];

		/** 内容宽度——总宽度减去两倍边距 */
		 contentWidth = GameCanvas.screenWidth - ( gap << 1 ) ;

		/** 角色信息框的高 */
		 unitBoxHeight = 40 ;

		/** 法宝与宝石区的高 */
		 slotAreaHeight = 90;

		/** 锻造按钮区的高 */
		 buttonAreaHeight = ( gap << 3 ) + lineHeight;

		/** 文字说明框的高 */
		 textBoxHeight = 60 ;

		/** 锻造弹出面板的高 */
		 popupHeight = 150;

		/** 当前角色是否有法宝 */
		hasTreasure		 	= false ;

		/** 宝石个数是否足够锻造 */
		hasMaterials		= false ;

		/** 正在锻造 */
		exec			= false ;

		/** 完成锻造后让玩家点击确认 */
		waitClick		= false ;


        /** 左右切换按钮 */
        if( leftArrow == null ){
        	// Arrows are spawned only when the field is still null, so an object that is already
        	// set is reused.
        	leftArrow = GameObject.spawnStatic( 113, 55, 0, 0 ) ;
        }
		if( rightArrow == null ){
			rightArrow = GameObject.spawnStatic( 113, 56, 0, 0 ) ;
		}

		/** 锻造面板上的图形 */
		if( gaugeFrame == null ) {
			gaugeFrame = GameObject.spawnStatic( 5, 3, 0, 0 ) ;
		}

		if( forgePanel == null ) {
			forgePanel = GameObject.spawnStatic( 5, 0, 0, 0 ) ;
		}

		/** 进度条图片 */
		if( gaugeSprite == null ) {
			// Only the sprite sheet of this spawned object is kept; render draws its frame 2 as
			// the empty gauge and frame 1 as the fill.
			gaugeSprite = GameObject.spawnStatic( 5, -1, 0, 0 ).sheet ;
		}

		/** 查询控件尺寸 */
		gaugeSprite.computeBounds( gaugeBounds, 1 ) 				;
		// buttonBounds supplies the hit-box size for both arrow buttons in render's touch code.
		BattleScreen.bannerTiles.computeBounds( buttonBounds, 39 ) 			;
		leftArrow.setFrame( 39, 15 ) 	;
		rightArrow.setFrame( 38, 15 ) 	;
		gaugeFrame.setFrame(0, 15 ) ;
		forgePanel.setFrame(3, 15 ) ;
		// The popup band starts at (screenHeight - popupHeight)/2; with a 320-pixel screen and
		// popupHeight 150 that is 85, and the gauge frame sits one gap below it, centred
		// horizontally by the gauge width.
		gaugeFrame.centerOn( (GameCanvas.screenWidth-gaugeBounds[2])/2, (GameCanvas.screenHeight-popupHeight)/2 + gap );
		forgePanel.centerOn( (GameCanvas.screenWidth - 121)/2, (GameCanvas.screenHeight-popupHeight)/2 + popupHeight-117-(gap <<1) );
		// gemBounds and slotBounds let render centre the gem icon inside the slot frame, which is
		// frame 72.
		BattleScreen.buffIcons.computeBounds(gemBounds, 41) ;
		BattleScreen.buffIcons.computeBounds(slotBounds, 72) ;

    }





    /**
	* 取单例：如果已有实例，直接返回，否则用私有构造方法生成一个
	*/
	public static ForgeScreen getInstance(){

		// Built on the first call only; the same object is returned afterwards, so exec, waitClick
		// and the other fields carry over between visits.
		if( instance == null )
			instance = new ForgeScreen();

		return instance ;

	}

   /**
   * 根据当前状态绘制锻造界面，并检测触屏输入
   */
	public final void render( Graphics g ){
		/** 绘制背景 */
		BattleScreen.drawPanel( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight-25, 9860155, 2 ) ;

		/** 当前选中的角色 */
		currentUnit = BattleUnit.unitSlots[0][selectedIndex] ;

		/** 绘制标题图标 */
		BattleScreen.bannerTiles.computeBounds( fieldBounds, 8 ) ;
        // Centres the title icon using the frame-8 size just computed.
        BattleScreen.bannerTiles.drawLinked( g, 8, (GameCanvas.screenWidth-fieldBounds[2])/2, gap*3, false ) ;

		/** 左横幅 */
		BattleScreen.bannerTiles.computeBounds( fieldBounds, 17 ) 	;
        // From this point fieldBounds holds frame 17's size, so every later fieldBounds[3] offset
        // in render is the left banner's height, not the title icon's.
        BattleScreen.bannerTiles.drawLinked( g, 17, ( GameCanvas.screenWidth - fieldX ) / 2 - fieldBounds[2] + gap * 3, 8, false ) ;

		/** 右横幅	*/
        BattleScreen.bannerTiles.drawLinked( g, 18, ( GameCanvas.screenWidth - fieldX ) / 2 + fieldX - ( gap * 3 ), 8, false ) ;

		/** 标题文字	*/
		BattleScreen.bannerTiles.drawLinked( g, 78, (GameCanvas.screenWidth-(charWidth<<1))/2,
				gap*3 + (fieldBounds[3]-lineHeight )/2 - 3, false ) ;

        /**	角色信息背景框	*/
		BattleScreen.drawPanel( g, gap, gap*3 + (fieldBounds[3]), contentWidth, unitBoxHeight, 13352821, 6 ) ;

		/** 左右切换按钮	*/
        leftArrow.centerOn( gap*6, gap*3 + (fieldBounds[3]) +unitBoxHeight/3 ) 	;
        // Mirrors the left arrow: it measures back from the right edge of the content area by
        // gap*5 plus the arrow width.
        rightArrow.centerOn( (gap)+contentWidth-arrowBounds[2]-gap*5, gap*3 + (fieldBounds[3])+unitBoxHeight/3 ) ;
        leftArrow.drawAndAdvance( g, 0, 0 ) ;
        rightArrow.drawAndAdvance( g, 0, 0 ) ;

		/** 绘制角色图标	*/
		BattleScreen.bannerTiles.drawLinked( g, currentUnit.attributes[8], (GameCanvas.screenWidth- fieldX )/2 + gap*3, fieldY+gap*3+2, false ) ;

		/** 绘制角色名称	*/
		g.setColor( 0 ) ;
		// attributes[7] indexes the unit's name in BattleScreen.labels.
		BattleScreen.fonts[3].drawString(new StringBuffer().append(BattleScreen.labels[currentUnit.attributes[7]]).toString(), g,
				GameCanvas.screenWidth/2, fieldY+gap*4, 0 ) ;

		/** 绘制法宝与宝石区的背景框	*/
		BattleScreen.drawPanel( g, gap, gap*4 +(fieldBounds[3]) + unitBoxHeight, GameCanvas.screenWidth-(gap <<1), slotAreaHeight+40, 13352821, 6 ) ;

		/** 绘制两个槽的底色	*/
		g.setColor( 9860155 ) ;
		// The two slot backgrounds are each the slot frame plus one gap of padding per side; the
		// first is placed gap*6 from the left edge, the second gap*6 from the right.
		g.fillRect( gap*6, gap*7 +(fieldBounds[3]) + unitBoxHeight, slotBounds[2]+ (gap <<1), slotBounds[3]+ (gap <<1) ) ;
		g.fillRect( GameCanvas.screenWidth - gap*6-(slotBounds[2]+ (gap <<1)), gap*7 +(fieldBounds[3]) + unitBoxHeight, slotBounds[2]+ (gap <<1), slotBounds[3]+ (gap <<1) ) ;

		//绘制"锻造动作"框
		BattleScreen.drawPanel( g, (GameCanvas.screenWidth - ( (charWidth<<2) + (gap<<3) ) )/2,
				gap*2 + (fieldBounds[3]) + unitBoxHeight + slotAreaHeight, (charWidth <<2) + (gap<<3), buttonAreaHeight- (gap<<2), 13352821, 3 ) ;

		g.setColor( 7217462 ) ;
		// Centred by assuming every character is charWidth wide: msg[0] has four characters, so
		// with a 240-pixel screen and charWidth 12, x = (240 - 48)/2 = 96.
		g.drawString( msg[0], (GameCanvas.screenWidth - charWidth*msg[0].length())/2, gap*4 +(fieldBounds[3]) + unitBoxHeight + slotAreaHeight, 0 ) ;


		//绘制文字说明背景
		BattleScreen.drawPanel( g, gap, gap +(fieldBounds[3]) + unitBoxHeight + slotAreaHeight + buttonAreaHeight,
				GameCanvas.screenWidth-(gap<<1), textBoxHeight, 7296039, 6 ) ;

		//绘制法宝槽 含图标
		if( currentUnit.attributes[33] == 0 ) {
			// attributes[33] holds the treasure's item id; 0 means none, so only the empty slot is
			// drawn and forging is blocked.
			BattleScreen.buffIcons.drawLinked( g, 72, gap*7, gap*8 +(fieldBounds[3]) + unitBoxHeight, false );
			hasTreasure = false;
		}
		else {
			BattleScreen.buffIcons.drawLinked( g, 72, gap*7, gap*8 +(fieldBounds[3]) + unitBoxHeight, false );
			// Each item takes 14 entries in GameTables.itemParams, and entry 11 of an item's row
			// is the icon frame drawn here.
			BattleScreen.buffIcons.drawLinked( g, GameTables.itemParams[currentUnit.attributes[33 ]*14+ 11], gap*7, gap*7 +(fieldBounds[3]) + unitBoxHeight, false );
			hasTreasure = true;
		}

		//绘制宝石槽 含图标与个数
		if( currentUnit.levelState[0] < 3 ) {
			// levelState[0] is the forge tier, and 0 to 2 index materialIds and materialCounts. At
			// tier 3 this block is skipped and hasMaterials is not updated here, but the text and
			// the forge check both test tier 3 directly.
			if( BattleUnit.itemCounts[ materialIds[currentUnit.levelState[0]] ] == 0 ) {
				BattleScreen.buffIcons.drawLinked( g, 72, GameCanvas.screenWidth-gap*7-slotBounds[2], gap*8 +(fieldBounds[3]) + unitBoxHeight, false );
				hasMaterials = false;
			}
			else {
				BattleScreen.buffIcons.drawLinked( g, 72, GameCanvas.screenWidth-gap*7-slotBounds[2], gap*8 +(fieldBounds[3]) + unitBoxHeight, false );
				// The gem is centred inside the slot by offsetting it half the size difference,
				// (slotBounds[2] - gemBounds[2])/2, on each axis.
				BattleScreen.buffIcons.drawLinked( g, GameTables.itemParams[ materialIds[currentUnit.levelState[0]]*14 + 11], GameCanvas.screenWidth-gap*7-slotBounds[2] + (slotBounds[2] - gemBounds[2])/2, gap*8 +(fieldBounds[3]) + unitBoxHeight + (slotBounds[3] - gemBounds[3])/ 2, false );

				g.setColor( 15920805 );
				g.drawRect( GameCanvas.screenWidth-gap*7-slotBounds[2] + (slotBounds[2] - gemBounds[2])/2, gap*8 +(fieldBounds[3]) + unitBoxHeight + (slotBounds[3] - gemBounds[3])/ 2 , gemBounds[2], gemBounds[3] );
				// The gem count is drawn centred under the gem, at half the gem width.
				BattleScreen.fonts[4].drawString( new StringBuffer().append(BattleUnit.itemCounts[materialIds[currentUnit.levelState[0]]]).toString(), g,
						GameCanvas.screenWidth-gap*7-slotBounds[2] + (slotBounds[2] - gemBounds[2])/2 + gemBounds[2]/2,
						gap*7 +(fieldBounds[3]) + unitBoxHeight + (slotBounds[3] - gemBounds[3])/ 2+gemBounds[3], 0 );

				// Tier 1, for example, needs gem id 90 with a count of 3; holding 2 leaves
				// hasMaterials false, so both the text and the forge check refuse.
				if( BattleUnit.itemCounts[ materialIds[currentUnit.levelState[0]] ] >= materialCounts[currentUnit.levelState[0]] )
					hasMaterials = true;
				else
					hasMaterials = false;

			}
		}

		//绘制文字说明
		if( currentUnit.levelState[0] == 3 )
		{
			// The maximum-tier message takes priority over every treasure and gem combination.
			BattleScreen.drawText( g, msg[5], gap*5, gap*3 +(fieldBounds[3]) + unitBoxHeight + slotAreaHeight+buttonAreaHeight, GameCanvas.screenWidth-gap*10, textBoxHeight-(gap <<2), 0xffffff, true );
		}
		else if( hasTreasure && hasMaterials )
		{
			// Joins the current treasure level (levelState[1]) with the label found at entry 6 of
			// the required gem's itemParams row.
			BattleScreen.drawText( g, msg[1] + currentUnit.levelState[1] + msg[2] + BattleScreen.labels[GameTables.itemParams[materialIds[currentUnit.levelState[0]]*14+ 6]], gap*5, gap*3 +(fieldBounds[3]) + unitBoxHeight + slotAreaHeight+buttonAreaHeight, GameCanvas.screenWidth-gap*10, textBoxHeight-(gap <<2), 0xffffff, true );
		}
		else if( !hasTreasure && hasMaterials ) {
			// Unlike the other branches, this message is drawn gap*6 below the button area instead
			// of gap*3.
			BattleScreen.drawText( g, msg[4], gap*5, gap*6 +(fieldBounds[3]) + unitBoxHeight + slotAreaHeight+buttonAreaHeight, GameCanvas.screenWidth-gap*10, textBoxHeight-(gap <<2), 0xffffff, true );

		}
		else if( hasTreasure && !hasMaterials ) {
			// Shows the number of gems the current tier requires.
			BattleScreen.drawText( g, msg[3] + materialCounts[currentUnit.levelState[0]], gap*5, gap*3 +(fieldBounds[3]) + unitBoxHeight + slotAreaHeight+buttonAreaHeight, GameCanvas.screenWidth-gap*10, textBoxHeight-(gap <<2), 0xffffff, true );
		}
		else {
			// Covers the remaining case of neither a treasure nor enough gems, and shows the same
			// no-treasure message as msg[4].
			BattleScreen.drawText( g, msg[4], gap*5, gap*3 +(fieldBounds[3]) + unitBoxHeight + slotAreaHeight+buttonAreaHeight, GameCanvas.screenWidth-gap*10, textBoxHeight-(gap <<2), 0xffffff, true );
		}



		/** 正在锻造：绘制进度条并在完成时结算 */
		if( exec ) {

			/** 法宝已到7级、有法宝、宝石足够且未到最高阶 */
			if( currentUnit.levelState[1] == 7 && hasTreasure && hasMaterials && currentUnit.levelState[0] < 3 ) {

                //绘制锻造界面
				BattleScreen.drawPanel( g, 0, (GameCanvas.screenHeight-(popupHeight))/2, GameCanvas.screenWidth, popupHeight, 13352821, 3 ) ;
				// forgePanel and gaugeFrame were positioned once in the constructor, so here they
				// are only drawn.
				forgePanel.draw( g ) ;
				gaugeFrame.draw( g ) ;

				// Frame 2 is drawn at full width as the empty gauge, under the clipped fill.
				gaugeSprite.drawLinked( g, 2, (GameCanvas.screenWidth-(gaugeBounds[2]))/2, (GameCanvas.screenHeight-(popupHeight))/2+gap+16, false ) ;

                /** 进度不超过100 */
				if( progress > 100 )
					progress = 100 ;

				// The clip width is the gauge width scaled by progress: a 100-pixel gauge at
				// progress 40 reveals 40 pixels of the fill.
				g.setClip( (GameCanvas.screenWidth-(gaugeBounds[2]))/2, (GameCanvas.screenHeight-(popupHeight))/2+gap+16,
						gaugeBounds[2]*progress/100, gaugeBounds[3] ) ;
				gaugeSprite.drawLinked( g, 1, (GameCanvas.screenWidth-gaugeBounds[2])/2, (GameCanvas.screenHeight-popupHeight)/2+gap+16, false ) ;
				// Restores the canvas clip so later drawing is not cut to the gauge area.
				GameCanvas.applyClip( g ) ;

				// Adding 2 per frame takes 50 frames to go from 0 to 100.
				if( progress < 100 )
					progress += 2 ;

				if( progress >= 100 ) {
					// Gems are deducted before the success check, so a failed forge still consumes
					// them.
					BattleUnit.itemCounts[ materialIds[currentUnit.levelState[0]] ] -= materialCounts[currentUnit.levelState[0]];

					/** 判定锻造是否成功 */
					if( currentUnit.canPromote() ) {
						resultMsg = msg[6];

						// Runs only when canPromote allows it; otherwise the failure text is kept.
						currentUnit.promote();
						// The skill index is kind*3 + levelState[0] - 1, read after promote();
						// with kind 2 and tier 1 it is entry 6.
						currentUnit.addSkill( BattleUnit.promotionSkills[currentUnit.kind*3 + currentUnit.levelState[0] -1 ] );
					}
					else
						resultMsg = msg[7];

					// resetScroll is called so the next state starts without a leftover scroll.
					BattleScreen.resetScroll();

					/** 进度归零 */
					progress = 0 	;

					/** 结束锻造，等待玩家确认结果 */
					exec 		= false ;
					// waitClick keeps the result box on screen and blocks switching and forging
					// until a confirm or back input clears it.
					waitClick		= true ;
				}
			}
			else {
				// When the requirements are not met, the forge request is cancelled on the same
				// frame and progress is reset, so no popup appears.
				exec = false;
				progress = 0 ;
			}
		}

		/** 锻造结束后绘制结果对话框 */
		if( waitClick ) {

			// The result box reuses the popup band and the button panel size, centred on screen.
			BattleScreen.drawPanel( g, 0, (GameCanvas.screenHeight - popupHeight)/2, GameCanvas.screenWidth, popupHeight, 13352821, 3 ) ;

			/** 绘制"结果框"	*/
			BattleScreen.drawPanel( g, (GameCanvas.screenWidth - ( (charWidth<<2) + (gap<<3) ) )/2,
					(GameCanvas.screenHeight-( buttonAreaHeight- (gap<<2)))/2,
					(charWidth <<2) + (gap<<3), buttonAreaHeight- (gap<<2), 13352821, 3 ) ;

			g.setColor( 7217462 ) ;
			// Centred using msg[6]'s length for both the success and the failure text.
			g.drawString( resultMsg, (GameCanvas.screenWidth-(charWidth)*msg[6].length())/2,
					(GameCanvas.screenHeight-(lineHeight))/2, 0 ) ;
		}

		/** 绘制底下按钮 */
		drawBottomBar( g, 1 ) ;

		final int libw = charWidth ;


		/** 触屏输入 */
		if(!GameCanvas.pointerIdle)
		{
			g.setColor( 16711680 );

			// Forge and unit-switch touches are ignored while forging or while a result is shown;
			// only the back button stays active.
			if( !waitClick && !exec )
			{
				/** 锻造按钮 */
				UiHelper.setRect( UiHelper.rectBuffer, (GameCanvas.screenWidth - ((charWidth<<2) + (gap<<3)))/2,
						gap*2 + (fieldBounds[3]) + unitBoxHeight + slotAreaHeight,
						(GameCanvas.screenWidth - ((charWidth<<2) + (gap<<3)))/2 + (charWidth<<2) + (gap<<3),
						gap*2 + (fieldBounds[3]) + unitBoxHeight + slotAreaHeight + buttonAreaHeight - (gap<<2) ) ;
				// Only sets exec; the requirement check runs in the exec block on the next render.
				if( GameCanvas.pointerInside( UiHelper.rectBuffer ) )
				{
					exec = true ;
				}

				/** 左切换按钮：上一个角色 */
				UiHelper.setRect( UiHelper.rectBuffer, gap*6, (gap<<2) + (fieldBounds[3]) + unitBoxHeight/3,
						gap*6 + buttonBounds[2], (gap<<2) + (fieldBounds[3]) + unitBoxHeight/3 + buttonBounds[3] ) ;
				if( GameCanvas.pointerInside( UiHelper.rectBuffer ) )
				{
					// Decrementing below 0 wraps to the last unit in slot row 0.
					if( --selectedIndex < 0 )
						selectedIndex = BattleUnit.slotCounts[0] - 1 ;
					String keyHint = "-----------左键-------------";
				}

				/** 右切换按钮：下一个角色 */
				UiHelper.setRect( UiHelper.rectBuffer, gap + contentWidth - arrowBounds[2] - gap*5, (gap<<2) + (fieldBounds[3]) + unitBoxHeight/3,
						gap + contentWidth - arrowBounds[2] - gap*5 + buttonBounds[2], (gap<<2) + (fieldBounds[3]) + unitBoxHeight/3 + buttonBounds[3] ) ;
				if( GameCanvas.pointerInside( UiHelper.rectBuffer ) )
				{
					// Incrementing past the last unit wraps back to 0.
					if( ++selectedIndex >= BattleUnit.slotCounts[0] )
						selectedIndex = 0 ;
					String keyHint = "-----------右键-------------";
				}
			}



            /** 右下角的返回按钮 */
            UiHelper.setRect( UiHelper.rectBuffer, GameCanvas.screenWidth - (libw<<1) - libw/2,
                    GameCanvas.screenHeight-lineHeight, GameCanvas.screenWidth - (libw<<1) - libw/2 + (libw<<1), GameCanvas.screenHeight );
			// The back button first only dismisses a pending result; otherwise it aborts forging
			// and resets the unit index before switching to scene 7.
			if( GameCanvas.pointerInside( UiHelper.rectBuffer ) )
			{
				if(waitClick)
				{
					waitClick = false ;
					return;
				}
				exec = false ;
				progress = 0 ;
				selectedIndex = 0 ;
                BattleScreen.switchScene(7)                 ;
				BattleScreen.resetScroll() ;

			}
		}


	}

	/**
	* 处理按键输入
	*/
    public final void handleInput()
    {

		// busy blocks unit changes for the three switching keys, though resetScroll still runs for
		// them.
		final boolean busy = exec || waitClick;
		// Key 48 advances to the next unit in the same way as key 32771.
		if( GameCanvas.wasKeyPressed( 48 ) )
		{
			if( !busy )
				if( ++selectedIndex > BattleUnit.slotCounts[0] - 1 )
					selectedIndex = 0 ;

			BattleScreen.resetScroll() ;
			return ;

		}
		else if( GameCanvas.wasKeyPressed( 32770 ) )
		{
			/** 切换到上一个角色 */
			if( !busy )
				if( --selectedIndex < 0 )
					selectedIndex = BattleUnit.slotCounts[0]-1 ;

			BattleScreen.resetScroll() ;

			return ;
		}
		else if( GameCanvas.wasKeyPressed( 32771 ) )
		{
			/** 切换到下一个角色 */
			if( !busy )
				if( ++selectedIndex > BattleUnit.slotCounts[0]-1 )
					selectedIndex = 0 ;

			BattleScreen.resetScroll() ;

			return ;
		}
		else if( GameCanvas.wasKeyPressed( 16388 ) )
		{
			// Confirm dismisses a shown result first; only when there is none does it start a
			// forge.
			if( waitClick )
			{
				waitClick = false ;
				return;
			}

			if( !exec )
			{
				exec = true ;
				return ;
			}

		}
		else if( GameCanvas.wasKeyPressed( 16390 ) )
		{
			// Back also dismisses a shown result first; only a second press leaves the screen.
			if( waitClick )
			{
				waitClick = false ;
				return;
			}

			/** 返回场景7，中止锻造 */
			exec 			= false 	;
			progress 		= 0 		;
			selectedIndex 	= 0 		;
			// Progress and selectedIndex are cleared first so the next visit starts on the first
			// unit with an empty gauge.
			BattleScreen.switchScene( 7 ) 	;
			BattleScreen.resetScroll() ;

			return ;

		}


    }

}

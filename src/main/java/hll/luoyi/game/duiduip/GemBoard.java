/*
 * Runs a 7-column by 8-row match-three board held in the static gems array, indexed [col][row],
 * whose Block objects are created once and then reused. onTouch turns presses into a selection, an
 * adjacent swap through completeSwap, or an instant special blast through explodeGem, but only
 * while every block is idle. updateBoard is the per-frame step: it marks runs of three or more
 * with state 4 and queues effects, and once the effect list is empty it pulls blocks down, spawns
 * new frames through spawnGem and reshuffles a board with no matching swap. It also lifts the
 * frameIds[14] block from the bottom row and then switches Level. Much state is shared through
 * statics here, in Level and in MyActivity.MyView.
 */
package hll.luoyi.game.duiduip;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.game.tool.Graphics;

import java.util.Random;
import java.util.Vector;

public final class GemBoard
{
  /**
   * Each flag turns true the first time updateBoard clears a block with frame 219, 296, 306 or 424
   * respectively; the constructor resets all four, and 219 counts only while musicOn is false.
   */
  public static boolean gotBonus219;
  public static boolean gotBonus296;
  public static boolean gotBonus306;
  public static boolean gotBonus424;
  /**
   * Last block with count 14 seen by findMatchingSwaps; the reshuffle loop in updateBoard uses its
   * col and row to restore the stage gem.
   */
  public static Block markedGem;

  /**
   * Indexes into Block.frameIds, not frame values; spawnGem picks one of these four.
   */
  private static final int[] gemTypes = { 10, 11, 12, 13 };
  public static Context context;
  public static final Random random = new Random();
  /**
   * Block picked by the first touch, or null; onTouch, completeSwap and refillBoard set it back to
   * null.
   */
  private static Block selectedGem;
  static boolean menuPressed = false;
  /**
   * Indexed gems[col][row]; layoutBoard creates it once, and afterwards only its slots are
   * swapped.
   */
  public static Block[][] gems;

  Vector queue = new Vector();

  /**
   * Screen-scaled distance the frameIds[14] block rises per updateBoard call while Level.level is
   * 2.
   */
  private float riseSpeed = Graphics.toScreenY(10.0F);

  public GemBoard(Context context)
  {
    // Must be stored before layoutBoard, which builds each new Block from this static context.
    GemBoard.context = context;

    // Cell size comes from bitmap 103; origin and gaps are design values converted to screen
    // pixels.
    Bitmap bitmap = Graphics.getBitmap(103);
    Level.cellWidth = bitmap.getWidth();
    Level.cellHeight = bitmap.getHeight();
    Level.originX = Graphics.toScreenX(28.0F);
    Level.originY = Graphics.toScreenY(286.0F);
    Level.gapX = Graphics.toScreenX(3.0F);
    Level.gapY = Graphics.toScreenY(3.0F);

    layoutBoard();
    gotBonus219 = false;
    gotBonus424 = false;
    gotBonus296 = false;
    gotBonus306 = false;
  }

  /**
   * Allocates the blocks only once, then repositions every one on each call. Cell x is originX +
   * gapX*(col+1) + col*cellWidth, so column 2 sits at originX + 3*gapX + 2*cellWidth. y follows
   * the same rule with rows.
   */
  public static void layoutBoard()
  {
    if (gems == null)
    {
      gems = new Block[7][8];

      for (int i = 0; i < 7; i++)
        for (int j = 0; j < 8; j++)
          gems[i][j] = new Block(context);
    }

    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 8; j++)
      {
        Block block = gems[i][j];
        // snapTo also gives each block col i and row j, so every block's indices match its slot
        // again after earlier swaps.
        block.snapTo(Level.originX + Level.gapX * (i + 1) + i * Level.cellWidth, Level.originY + Level.gapY * (j + 1) + j * Level.cellHeight, i, j);
      }
  }

  /**
   * Swaps only the array slots; each block keeps its col, row and position. Every call plays sound
   * 0, including the trial swaps in completeSwap.
   */
  private static void swapGems(int col1, int row1, int col2, int row2)
  {
    swapGemsState(col1, row1, col2, row2, false);
  }

  /**
   * With swapPositions true the col and row fields are exchanged too, so each block's indices
   * again name the slot it now sits in; the refill in updateBoard relies on this.
   */
  private static void swapGemsState(int col1, int row1, int col2, int row2, boolean swapPositions)
  {
    Graphics.playSound(0);
    Block block = gems[col1][row1];
    gems[col1][row1] = gems[col2][row2];
    gems[col2][row2] = block;
    if (!swapPositions)
      return;
    int i = gems[col1][row1].col;
    gems[col1][row1].col = gems[col2][row2].col;
    gems[col2][row2].col = i;
    i = gems[col1][row1].row;
    gems[col1][row1].row = gems[col2][row2].row;
    gems[col2][row2].row = i;
  }

  /**
   * Sets the block at (col,row) to state 4 and, with trigger true, lets a special frame clear
   * other cells by calling itself with trigger false; quiet skips the TimedImage. Neighbours off
   * the board throw ArrayIndexOutOfBoundsException, which the catch swallows, so the blast
   * patterns need no bounds checks.
   */
  private void explodeGem(int col, int row, boolean trigger, boolean quiet)
  {
    try
    {
      // Ends the recursion on cells already cleared, for example when case 96 reaches the centre
      // cell again in both loops.
      if (gems[col][row].state == 4)
        return;
      gems[col][row].setState(4);
      // Runs before the frame can be set to 0 below, so a special block is counted even when
      // cleared quietly.
      switch (gems[col][row].frame)
      {
        case 28:
        case 96:
        case 197:
        case 231:
          // Pairs with spawnGem, which raises specialCount and restarts remainingMs when it spawns a
          // gemTypes gem.
          MyActivity.MyView.remainingMs = 10000;
          MyActivity.MyView.specialCount -= 1;
          break;
        default:
          break;
      }
      if (gems[col][row].frame == Block.frameIds[14])
      {
        // Pairs with spawnGem, which spawns frameIds[14] only once offset reaches 18 and stageGemCount
        // is back to 0.
        Level.offset = 7;
        Level.stageGemCount -= 1;
      }
      // With trigger true the frame is kept because the second switch reads it to pick the blast
      // pattern.
      if (quiet)
      {
        if (!trigger)
          gems[col][row].frame = 0;
      }
      else
      {
        TimedImage timedImage = new TimedImage(gems[col][row]);
        MyActivity.MyView.effectList.addEffect(timedImage);
      }
      // Every recursive call below passes trigger false, so a special block caught in a blast is
      // cleared without firing its own pattern.
      if (!trigger)
        return;
      switch (gems[col][row].frame)
      {
        case 28:
          // bomb: blows up the eight surrounding cells
          explodeGem(col, row - 1, false, false);
          explodeGem(col, row + 1, false, false);
          explodeGem(col - 1, row - 1, false, false);
          explodeGem(col - 1, row, false, false);
          explodeGem(col - 1, row + 1, false, false);
          explodeGem(col + 1, row - 1, false, false);
          explodeGem(col + 1, row, false, false);
          explodeGem(col + 1, row + 1, false, false);
          // After the eight neighbours, the centre gets its own TimedImage and a FadeEffect that
          // darkens the canvas around its sprite animation.
          TimedImage timedImage2 = new TimedImage(gems[col][row]);
          MyActivity.MyView.effectList.addEffect(timedImage2);
          FadeEffect fadeEffect = new FadeEffect(gems[col][row]);
          MyActivity.MyView.effectList.addEffect(fadeEffect);
          break;
        case 96:
          // clears the whole row and column
          SpriteEffect spriteEffect = new SpriteEffect(gems[col][row], 96, 0);
          MyActivity.MyView.effectList.addEffect(spriteEffect);
          // j walks all 7 columns of the row and k all 8 rows of the column; quiet true sets each
          // cleared frame to 0 and adds no TimedImage.
          int j = 0;
          while (j < 7)
          {
            spriteEffect = new SpriteEffect(gems[j][row], 96, 1);
            MyActivity.MyView.effectList.addEffect(spriteEffect);
            explodeGem(j, row, false, true);
            ++j;
          }
          int k = 0;
          while (k < 8)
          {
            spriteEffect = new SpriteEffect(gems[col][k], 96, 0);
            MyActivity.MyView.effectList.addEffect(spriteEffect);
            explodeGem(col, k, false, true);
            ++k;
          }
          break;
        // Row-only variant: all 7 cells of the row.
        case 197:
          int m = 0;
          while (m < 7)
          {
            SpriteEffect spriteEffect3 = new SpriteEffect(gems[m][row], 96, 1);
            MyActivity.MyView.effectList.addEffect(spriteEffect3);
            explodeGem(m, row, false, true);
            ++m;
          }
          break;
        // Column-only variant: all 8 cells of the column.
        case 231:
          int n = 0;
          while (n < 8)
          {
            SpriteEffect spriteEffect2 = new SpriteEffect(gems[col][n], 96, 0);
            MyActivity.MyView.effectList.addEffect(spriteEffect2);
            explodeGem(col, n, false, true);
            ++n;
          }
          break;
        default:
          break;
      }
    }
    catch (Exception exception)
    {
      // cells outside the board are ignored
    }
  }

  /**
   * Reports whether (col,row) sits in a horizontal or vertical run of at least 3 equal frames.
   * Each axis counts from 1, extending right then left, or down then up; the loop bounds keep j+1
   * and j-1 on the board. Example: frames A A A in columns 2..4, asked at column 3: the right scan
   * adds column 4 (i=2), the left scan adds column 2 (i=3) and returns true.
   */
  private static boolean hasMatchAt(int col, int row)
  {
    int i = 1;

    for (int j = col; j < 6; j++)
    {
      if (gems[j][row].frame != gems[(j + 1)][row].frame)
        break;
      i += 1;
      if (i >= 3)
        return true;
    }

    for (int j = col; j > 0; j--)
    {
      if (gems[j][row].frame != gems[(j - 1)][row].frame)
        break;
      i += 1;
      if (i >= 3)
        return true;
    }

    int m = 1;

    for (int j = row; j < 7; j++)
    {
      if (gems[col][j].frame != gems[col][(j + 1)].frame)
        break;
      m += 1;
      if (m >= 3)
        return true;
    }

    for (int j = row; j > 0; j--)
    {
      if (gems[col][j].frame != gems[col][(j - 1)].frame)
        break;
      m += 1;
      if (m >= 3)
        return true;
    }

    return false;
  }

  /**
   * Gives every cell a random plain frame and clears selection and hint flags; runs of three may
   * result, which the reshuffle loop in updateBoard rejects.
   */
  public static void refillBoard()
  {
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 8; j++)
      {
        gems[i][j].frame = randomGemType();
        gems[i][j].selected = false;
        selectedGem = null;
        MyActivity.MyView.hintShown = false;
      }
  }

  /**
   * Tries the swap on the array first, testing hasMatchAt at both cells and swapping back; only a
   * match makes it stick.
   */
  private static void completeSwap(int col1, int row1, int col2, int row2)
  {
    swapGems(col1, row1, col2, row2);
    int matched = 0;
    if ((hasMatchAt(col1, row1)) || (hasMatchAt(col2, row2)))
      matched = 1;
    swapGems(col1, row1, col2, row2);

    if (matched != 0)
    {
      // Both moveTo targets are read from the unswapped slots, so each block heads to the other's
      // position with its new col and row; the swapGems after them brings the array in line.
      gems[col1][row1].moveTo(gems[col2][row2].curX, gems[col2][row2].curY, col2, row2);
      gems[col2][row2].moveTo(gems[col1][row1].curX, gems[col1][row1].curY, col1, row1);
      swapGems(col1, row1, col2, row2);
    }
    else
    {
      // no match: the gems move over and back again
      gems[col1][row1].moveTo(gems[col2][row2].curX, gems[col2][row2].curY, col1, row1);
      gems[col2][row2].moveTo(gems[col1][row1].curX, gems[col1][row1].curY, col2, row2);
    }
    // onTouch calls this only while a block is selected, so selectedGem is non-null here.
    selectedGem.selected = false;
    selectedGem = null;
  }

  /**
   * True for the four frames explodeGem treats as special; updateBoard uses it so these never
   * extend a run.
   */
  private static boolean isSpecialGem(int col, int row)
  {
    boolean bool;
    switch (gems[col][row].frame)
    {
    default:
      bool = false;
      break;
    case 28:
    case 96:
    case 197:
    case 231:
      bool = true;
    }
    return bool;
  }

  /**
   * Lists every adjacent swap that would make a run of three, as int[]{col1,row1,col2,row2}, and
   * flags both blocks as hinted. Each candidate is tried by swapping slots directly, without sound
   * or index change, then swapped back, so the board is unchanged on return. Pairs with equal
   * frames are skipped, since swapping them changes nothing.
   */
  public static Vector findMatchingSwaps()
  {
    Vector swaps = new Vector();
    int i = 0;
    int j = 0;

    for (i = 0; i < 7; i++)
      for (j = 0; j < 8; j++)
      {
        gems[i][j].hinted = false;
        if (gems[i][j].count == 14)
          markedGem = gems[i][j];
      }

    // Vertical pairs: row j against j+1 for j 0..6 in each column.
    for (i = 0; i < 7; i++)
      for (j = 0; j < 7; j++)
      {
        if (gems[i][j].frame == gems[i][(j + 1)].frame)
          continue;
        Block block = gems[i][j];
        gems[i][j] = gems[i][(j + 1)];
        gems[i][(j + 1)] = block;
        if ((hasMatchAt(i, j)) || (hasMatchAt(i, j + 1)))
        {
          gems[i][j].hinted = true;
          gems[i][(j + 1)].hinted = true;
          swaps.add(new int[] { i, j, i, j + 1 });
        }
        block = gems[i][j];
        gems[i][j] = gems[i][(j + 1)];
        gems[i][(j + 1)] = block;
      }

    // Horizontal pairs: here i is the row and j the column, j 0..5 against j+1.
    for (i = 0; i < 8; i++)
      for (j = 0; j < 6; j++)
      {
        if (gems[j][i].frame == gems[(j + 1)][i].frame)
          continue;
        Block block = gems[j][i];
        gems[j][i] = gems[(j + 1)][i];
        gems[(j + 1)][i] = block;
        if ((hasMatchAt(j, i)) || (hasMatchAt(j + 1, i)))
        {
          gems[j][i].hinted = true;
          gems[(j + 1)][i].hinted = true;
          swaps.add(new int[] { j, i, j + 1, i });
        }
        block = gems[j][i];
        gems[j][i] = gems[(j + 1)][i];
        gems[(j + 1)][i] = block;
      }

    return swaps;
  }

  /**
   * Order matters. The frameIds[14] gem wins first. Next comes the timed gem, once remainingMs has
   * run out while specialCount is below maxSpecials. Otherwise a plain random gem.
   */
  private static void spawnGem(int col, int row)
  {
    if ((Level.offset >= 18) && (Level.stageGemCount <= 0))
    {
      gems[col][row].frame = Block.frameIds[14];
      gems[col][row].count = 14;
      Level.stageGemCount += 1;
      // Example: offset 20 drops to 8, so no further stage gem spawns until offset is back at 18
      // and stageGemCount at 0.
      Level.offset += -12;
    }
    else if ((MyActivity.MyView.remainingMs <= 0) && (MyActivity.MyView.specialCount < MyActivity.MyView.maxSpecials))
    {
      MyActivity.MyView.specialCount += 1;
      MyActivity.MyView.remainingMs = 10000;
      gems[col][row].frame = Block.frameIds[gemTypes[random.nextInt(4)]];
    }
    else
    {
      gems[col][row].frame = randomGemType();
    }
  }

  /**
   * Scans each row across its 7 columns, counting equal neighbours in k, and returns false on the
   * first run of 3 or more. k restarts at 1 at column 0 and after each mismatch. Example: A A A in
   * columns 0..2 reaches k=3 at column 2 and returns false.
   */
  public static boolean noTripleAlongX()
  {
    int k = 0;

    for (int i = 0; i < 8; i++)
    {
      for (int j = 0; j < 7; j++)
      {
        if (j != 0)
        {
          if (gems[j][i].frame == gems[(j - 1)][i].frame)
          {
            k++;
          }
          else
          {
            if (k >= 3)
              return false;
            k = 1;
          }
        }
        else
        {
          k = 1;
        }

        if (k >= 3)
          return false;
      }
    }

    return true;
  }

  /**
   * Same test down each column: j counts equal frames and resets to 1 at row 0 and after a
   * mismatch, and the check after the loop catches a run ending at row 7.
   */
  public static boolean noTripleAlongY()
  {
    int j = 0;

    for (int i = 0; i < 7; i++)
    {
      int k = 0;
      while (k < 8)
      {
        if (k != 0)
        {
          if (gems[i][k].frame == gems[i][(k - 1)].frame)
          {
            j += 1;
            k++;
            continue;
          }
          if (j >= 3)
            return false;
        }
        j = 1;

        k++;
      }

      if (j >= 3)
        return false;
    }

    return true;
  }

  /**
   * Picks from frameIds[1..gemTypeCount] and never uses index 0. gemTypeCount must be at least 1, since
   * Random.nextInt rejects a bound of 0 or less. For gemTypeCount 5 the index is 1 to 5.
   */
  private static int randomGemType()
  {
    return Block.frameIds[(random.nextInt(MyActivity.MyView.gemTypeCount) + 1)];
  }

  /**
   * A press selects, swaps or fires gems and arms the menu corner. A release in the top-left
   * 100 by 100 corner sets Level.screen to 4.
   */
  public final void onTouch(int action, float x, float y)
  {
    // Each block's updateMovement runs before its state is read, as in updateBoard.
    int moving = 0;

    for (int j = 0; j < 7; j++)
      for (int k = 0; k < 8; k++)
      {
        gems[j][k].updateMovement();
        if (gems[j][k].state != Block.STATE_IDLE)
          moving |= 1;
      }
    // touches are ignored while gems are still moving
    if (moving != 0)
      return;

    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        // Board rectangle in design coordinates, 32..447 across and 289..762 down.
        if ((x >= Graphics.toScreenX(32.0F)) && (x <= Graphics.toScreenX(447.0F)) && (y >= Graphics.toScreenY(289.0F)) && (y <= Graphics.toScreenY(762.0F)))
        {
          // Each cell spans gapX + cellWidth, matching the spacing in layoutBoard.
          int touchCol = (int)((x - Level.originX) / (Level.gapX + Level.cellWidth));
          // Example: y = originY + 2.5*(gapY + cellHeight) truncates to row 2.
          int touchRow = (int)((y - Level.originY) / (Level.gapY + Level.cellHeight));

          // break selection leaves this block but still reaches playSound(4), so every touch
          // inside the board rectangle plays sound 4.
          selection:
          if (gems[touchCol][touchRow].state == Block.STATE_IDLE)
          {
            if (selectedGem != null)
            {
              // A swap needs the same column with rows 1 apart, or the same row with columns 1
              // apart; touching the selected cell again keeps it selected.
              if (touchCol == selectedGem.col)
              {
                if (touchRow == selectedGem.row)
                  break selection;

                if (Math.abs(touchRow - selectedGem.row) == 1)
                {
                  completeSwap(selectedGem.col, selectedGem.row, touchCol, touchRow);
                  break selection;
                }
              }
              else if ((touchRow == selectedGem.row) && (Math.abs(touchCol - selectedGem.col) == 1))
              {
                completeSwap(selectedGem.col, selectedGem.row, touchCol, touchRow);
                break selection;
              }

              // not a neighbour: drop the selection
              selectedGem.selected = false;
              MyActivity.MyView.hintShown = false;
              MyActivity.MyView.countdownSprite.stop();
              MyActivity.MyView.countdownSprite.setFrame(0);
              MyActivity.MyView.countdownSprite.play();
              selectedGem = null;
            }
            else
            {
              // The touched block becomes the selection; a special frame instead fires at once and
              // the selection is dropped again.
              selectedGem = gems[touchCol][touchRow];
              selectedGem.selected = true;
              if ((selectedGem.frame == 28) || (selectedGem.frame == 96) || (selectedGem.frame == 231) || (selectedGem.frame == 197))
              {
                explodeGem(touchCol, touchRow, true, true);
                // explodeGem keeps the frame when trigger is true, so frame 28 still gets sound 3
                // and other specials sound 1.
                if (selectedGem.frame == 28)
                  Graphics.playSound(3);
                else
                  Graphics.playSound(1);
                gems[touchCol][touchRow].selected = false;
                MyActivity.MyView.hintShown = false;
                MyActivity.MyView.countdownSprite.stop();
                MyActivity.MyView.countdownSprite.setFrame(0);
                MyActivity.MyView.countdownSprite.play();
                selectedGem = null;
              }
            }
          }

          Graphics.playSound(4);
        }

        if ((x >= 0.0F) && (x <= Graphics.toScreenX(100.0F)) && (y >= 0.0F) && (y <= Graphics.toScreenY(100.0F)))
        {
          menuPressed = true;
        }
        break;
      case MotionEvent.ACTION_UP:
        if ((x >= 0.0F) && (x <= Graphics.toScreenX(100.0F)) && (y >= 0.0F) && (y <= Graphics.toScreenY(100.0F)))
        {
          menuPressed = false;
          Level.screen = 4;
        }
        break;
      default:
        break;
    }
  }

  /**
   * busy marks any non-idle block and cleared any block in state 4, both taken before this call
   * changes anything; the phases below depend on them.
   */
  public final void updateBoard()
  {
    int busy = 0;
    int cleared = 0;

    for (int col = 0; col < 7; col++)
      for (int row = 0; row < 8; row++)
      {
        gems[col][row].updateMovement();
        if (gems[col][row].state != Block.STATE_IDLE)
          busy |= 1;
        if (gems[col][row].state == 4)
          cleared |= 1;
      }

    // runs of three or more are cleared only while the board is at rest
    if (busy == 0)
    {
      // Horizontal pass: run counts equal, non-special frames ending at column last, and at a
      // mismatch a run of 3 or more is cleared from last back. Example: A A A B in columns 0..3
      // gives run 3 and last 2 at column 3, so columns 2, 1 and 0 get state 4. The block after the
      // loop handles a run reaching column 6.
      int run = 0;
      int last = 0;

      for (int row = 0; row < 8; row++)
      {
        int col = 0;
        while (col < 7)
        {
          if (col != 0)
          {
            if ((gems[col][row].frame == gems[(col - 1)][row].frame) && (!isSpecialGem(col, row)))
            {
              run++;
            }
            else
            {
              if (run >= 3)
              {
                for (int k = 0; k < run; k++)
                {
                  // A cleared block may set a one-time bonus flag by its frame; 219 and 296 also
                  // store its screen position in MyView.
                  if ((!MyActivity.MyView.musicOn) && (!gotBonus219) && (gems[(last - k)][row].frame == 219))
                  {
                    MyActivity.MyView.bounceX = gems[(last - k)][row].curX;
                    MyActivity.MyView.bounceY = gems[(last - k)][row].curY;
                    gotBonus219 = true;
                  }
                  if ((!gotBonus424) && (gems[(last - k)][row].frame == 424))
                    gotBonus424 = true;
                  if ((!gotBonus296) && (gems[(last - k)][row].frame == 296))
                  {
                    MyActivity.MyView.hitX = gems[(last - k)][row].curX;
                    MyActivity.MyView.hitY = gems[(last - k)][row].curY;
                    gotBonus296 = true;
                  }

                  if ((!gotBonus306) && (gems[(last - k)][row].frame == 306))
                    gotBonus306 = true;
                  // The effect is queued first; the refill below waits until the effect list is
                  // empty.
                  MyActivity.MyView.effectList.addEffect(new SpriteEffect(gems[(last - k)][row], gems[(last - k)][row].frame, 0));
                  gems[(last - k)][row].setState(4);
                }
              }

              run = 1;
            }
          }
          else {
            run = 1;
          }

          last = col++;
        }

        if (run >= 3)
        {
          for (int k = 0; k < run; k++)
          {
            if ((!MyActivity.MyView.musicOn) && (!gotBonus219) && (gems[(last - k)][row].frame == 219))
            {
              MyActivity.MyView.bounceX = gems[(last - k)][row].curX;
              MyActivity.MyView.bounceY = gems[(last - k)][row].curY;
              gotBonus219 = true;
            }
            if ((!gotBonus424) && (gems[(last - k)][row].frame == 424))
              gotBonus424 = true;
            if ((!gotBonus296) && (gems[(last - k)][row].frame == 296))
            {
              MyActivity.MyView.hitX = gems[(last - k)][row].curX;
              MyActivity.MyView.hitY = gems[(last - k)][row].curY;
              gotBonus296 = true;
            }

            if ((!gotBonus306) && (gems[(last - k)][row].frame == 306))
              gotBonus306 = true;
            MyActivity.MyView.effectList.addEffect(new SpriteEffect(gems[(last - k)][row], gems[(last - k)][row].frame, 0));
            gems[(last - k)][row].setState(4);
          }
        }
      }

      // Same scheme down each column. Frames are compared regardless of state, so blocks cleared
      // by the horizontal pass still count and a cross shape clears both arms.
      int colRun = 0;
      int colLast = 0;
      for (int col = 0; col < 7; col++)
      {
        int row = 0;
        while (row < 8)
        {
          if (row != 0)
          {
            if ((gems[col][row].frame == gems[col][(row - 1)].frame) && (!isSpecialGem(col, row)))
            {
              colRun++;
            }
            else
            {
              if (colRun >= 3)
              {
                for (int k = 0; k < colRun; k++)
                {
                  if ((!MyActivity.MyView.musicOn) && (!gotBonus219) && (gems[col][(colLast - k)].frame == 219))
                  {
                    MyActivity.MyView.bounceX = gems[col][(colLast - k)].curX;
                    MyActivity.MyView.bounceY = gems[col][(colLast - k)].curY;
                    gotBonus219 = true;
                  }
                  if ((!gotBonus424) && (gems[col][(colLast - k)].frame == 424))
                    gotBonus424 = true;
                  if ((!gotBonus296) && (gems[col][(colLast - k)].frame == 296))
                  {
                    MyActivity.MyView.hitX = gems[col][(colLast - k)].curX;
                    MyActivity.MyView.hitY = gems[col][(colLast - k)].curY;
                    gotBonus296 = true;
                  }

                  if ((!gotBonus306) && (gems[col][(colLast - k)].frame == 306))
                    gotBonus306 = true;
                  MyActivity.MyView.effectList.addEffect(new SpriteEffect(gems[col][(colLast - k)], gems[col][(colLast - k)].frame, 0));
                  // explodeGem with quiet true and trigger false sets state 4 and the frame to 0;
                  // the effect above was built first, from the old frame.
                  explodeGem(col, colLast - k, false, true);
                }
              }

              colRun = 1;
            }
          }
          else {
            colRun = 1;
          }

          colLast = row++;
        }

        if (colRun >= 3)
        {
          for (int k = 0; k < colRun; k++)
          {
            if ((!MyActivity.MyView.musicOn) && (!gotBonus219) && (gems[col][(colLast - k)].frame == 219))
            {
              MyActivity.MyView.bounceX = gems[col][(colLast - k)].curX;
              MyActivity.MyView.bounceY = gems[col][(colLast - k)].curY;
              gotBonus219 = true;
            }
            if ((!gotBonus424) && (gems[col][(colLast - k)].frame == 424))
              gotBonus424 = true;
            if ((!gotBonus296) && (gems[col][(colLast - k)].frame == 296))
            {
              MyActivity.MyView.hitX = gems[col][(colLast - k)].curX;
              MyActivity.MyView.hitY = gems[col][(colLast - k)].curY;
              gotBonus296 = true;
            }

            if ((!gotBonus306) && (gems[col][(colLast - k)].frame == 306))
              gotBonus306 = true;
            MyActivity.MyView.effectList.addEffect(new SpriteEffect(gems[col][(colLast - k)], gems[col][(colLast - k)].frame, 0));
            gems[col][(colLast - k)].setState(4);
          }
        }
      }

      // Six or more pending effects add 4 to Level.secondsLeft.
      if (MyActivity.MyView.effectList.effects.size() >= 6)
        Level.secondsLeft += 4;
    }

    int reshuffle;
    // Refill needs a block already cleared when this call began and an empty effect list, so
    // nothing moves while clear effects are listed.
    if ((cleared != 0) && (MyActivity.MyView.effectList.effects.size() == 0))
    {
      // drop gems into the cleared cells and spawn new ones above the board
      for (int col = 0; col < 7; col++)
      {
        float cellX = Level.originX + Level.gapX * (col + 1) + col * Level.cellWidth;
        int n = -1;
        // Walks each column bottom-up. A cleared cell takes the nearest uncleared block above; the
        // cleared block lands in that higher slot and is handled again when the walk reaches it.
        for (int row = 7; row >= 0; row--)
        {
          if (gems[col][row].state != 4)
            continue;
          if (row != 0)
          {
            int found = 0;
            for (int above = row - 1; above >= 0; above--)
            {
              if (gems[col][above].state != 4)
              {
                gems[col][above].setState(Block.STATE_MOVING);
                swapGemsState(col, row, col, above, true);
                found = 1;
                break;
              }
            }
            if (found == 0)
            {
              // New gems queue above the board. n = -1 gives originY - cellHeight, one gem height above
              // row 0, and n = -2 sits one step higher, so gems arrive in slot order.
              float cellY = Level.originY + Level.gapY * (n + 1) + n * Level.cellHeight;
              n--;
              // snapTo places the block at the spawn point and keeps its own col and row, which
              // name this slot.
              gems[col][row].snapTo(cellX, cellY, gems[col][row].col, gems[col][row].row);
              gems[col][row].setState(Block.STATE_MOVING);
              spawnGem(col, row);
            }
            continue;
          }
          // Row 0 has nothing above it, so a cleared top cell always respawns from above the
          // board.
          float cellY = Level.originY + Level.gapY * (n + 1) + n * Level.cellHeight;
          n--;
          gems[col][row].snapTo(cellX, cellY, gems[col][row].col, gems[col][row].row);
          gems[col][row].setState(Block.STATE_MOVING);
          spawnGem(col, row);
        }
      }

      // A dead board is checked only right after a refill, and only while specialCount is 0.
      if ((findMatchingSwaps().size() <= 0) && (MyActivity.MyView.specialCount == 0))
        reshuffle = 1;
      else
        reshuffle = 0;
    }
    else
    {
      reshuffle = 0;
    }

    // no move left: reshuffle until the board is playable
    if (reshuffle != 0)
      do
      {
        // Repeats until no row or column holds three equal frames and a matching swap exists; each
        // findMatchingSwaps call refreshes hinted flags and markedGem.
        refillBoard();

        // Restores the stage gem, its frame and count 14, on the cell markedGem names;
        // findMatchingSwaps set markedGem just before the reshuffle.
        if (Level.stageGemCount != 0)
        {
          gems[markedGem.col][markedGem.row].frame = Block.frameIds[14];
          gems[markedGem.col][markedGem.row].count = 14;
        }
      } while ((!noTripleAlongX()) || (!noTripleAlongY()) || (findMatchingSwaps().size() <= 0));

    // Checked again so blocks just set moving by the refill count here.
    int moving = 0;
    for (int col = 0; col < 7; col++)
      for (int row = 0; row < 8; row++)
      {
        gems[col][row].updateMovement();
        if (gems[col][row].state == Block.STATE_IDLE)
          continue;
        moving |= 1;
      }

    for (int col = 0; col < 7; col++)
    {
      Block block = gems[col][7];

      // Level 2 starts once nothing moves and the frameIds[14] block rests exactly at row 7's y,
      // originY + 8*gapY + 7*cellHeight by layoutBoard's rule.
      if ((moving == 0) && (block.frame == Block.frameIds[14]) && (block.curY == Level.originY + Level.gapY * 8.0F + 7.0F * Level.cellHeight))
        Level.setLevel(2);

      if ((block.frame != Block.frameIds[14]) || (Level.level != 2))
        continue;
      // While level is 2 the block rises each call; when curY reaches originY or above, the switch
      // below picks the next level.
      block.curY -= riseSpeed;

      if (block.curY > Level.originY)
        continue;
      // currentLevel 0..9 maps to levels 3, 7, 5, 10, 11, 10, 12, 8, 9 and 5, each with music 2;
      // other values change nothing.
      switch (MyActivity.MyView.currentLevel)
      {
        case 0:
          Level.setLevel(3);
          Graphics.playMusic(2);
          break;
        case 1:
          Level.setLevel(7);
          Graphics.playMusic(2);
          break;
        case 2:
          Level.setLevel(5);
          Graphics.playMusic(2);
          break;
        case 3:
          Level.setLevel(10);
          Graphics.playMusic(2);
          break;
        case 4:
          Level.setLevel(11);
          Graphics.playMusic(2);
          break;
        case 5:
          Level.setLevel(10);
          Graphics.playMusic(2);
          break;
        case 6:
          Level.setLevel(12);
          Graphics.playMusic(2);
          break;
        case 7:
          Level.setLevel(8);
          Graphics.playMusic(2);
          break;
        case 8:
          Level.setLevel(9);
          Graphics.playMusic(2);
          break;
        case 9:
          Level.setLevel(5);
          Graphics.playMusic(2);
          break;
        default:
          break;
      }
    }
  }
}

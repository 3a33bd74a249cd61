package com.game.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.IOException;

// Uses ChunkHeader[], short[][], short[], byte[][], Bitmap[].
final class SpriteSheet
{
    /**
     * When true, load composes each chunk group into a Frame bitmap and recycles the source
     * bitmaps. draw and drawDynamic then blit whole frames instead of drawing parts.
     */
    public static boolean prerendered = true;
	
    // The sprite rectangles are loaded from a sprite file.
    // Each rectangle consists of 4 <code>short</code>s, specifying the x-position, y-position, width, and height values of the part.
    // So 'partRects[4p]' is the bitmap x-position of part 'p'.
	short[] partRects;
    
	//										SPRITE PART CHUNKS
	ChunkHeader[][] parts;
	// Read from the sprite file for each part.
	byte[][] partFlips;
	byte[][] partOffsets;
    
    //										ANIMATION FRAMES
    // frameCounts controls how many animation frames are for each animation.
    byte[] frameCounts;
    // frameParts holds, for each animation frame, the part to draw followed by its duration in ticks.
    short[][] frameParts;
    
    // The bitmap indices tell us which bitmap to use for each part.
	byte[] bitmapIndices;
	// The IDs of the bitmaps to load.
    short[] bitmapIds;							 
    
    /**
     * Shared scratch state reused by every draw call, so sheets must be drawn from one thread at a
     * time.
     */
    static final float[] matrixValues = new float[9];
    static Rect srcRect = new Rect();
    static Rect dstRect = new Rect();
    static Matrix tempMatrix = new Matrix();
    static Matrix baseMatrix = new Matrix();
    
    /**
     * Holds the bitmaps required for this sprite.  Released once all frames are pre-rendered.
     */
    Bitmap[] bitmaps;
    Frame[] frames;
    
    /**
     * Recycles and releases the loaded bitmaps.
     */
	private void recycleBitmaps()
    {
    	if(bitmaps != null) {
    		for(int i = 0; i < bitmaps.length; i++) {
    			if(bitmaps[i] != null && !bitmaps[i].isRecycled()) {
    				bitmaps[i].recycle();
    				bitmaps[i] = null;
    			}
		    }
		    bitmaps = null;
	    }
    }
    
    /**
     * Draws the specified part, using the canvas's current transformation matrix for scaling, translation, and rotation.
     * @param g The canvas to draw on.
     * @param flip The flip command.
     */
	private void drawParts(Canvas g, float dx, float dy, int flip, ChunkHeader[] partChunks)
    {
    	// Save the current transformation to the matrix
		Matrix savedMatrix = g.getMatrix();
		
		// Save the current flip, scale, rotate, and translation operations into variables for easier debugging.
        final float HORIZ_FLIP = (flip == 2) ? -1 : 1;
        final float HORIZ_SCALE = Graphics.xScale;
        final float VERT_SCALE = Graphics.yScale;
        final float HORIZ_TRANSLATE = dx;
        final float SKEW_X = 0;
        final float SKEW_Y = 0;
        final float VERT_TRANSLATE = dy;
        final float PERSP_0 = 0;
        final float PERSP_1 = 0;
        final float PERSP_2 = 1;
        
        matrixValues[0] = HORIZ_SCALE * HORIZ_FLIP; matrixValues[1] = SKEW_X; matrixValues[2] = HORIZ_TRANSLATE;
        matrixValues[3] = SKEW_Y; matrixValues[4] = VERT_SCALE; matrixValues[5] = VERT_TRANSLATE;
        matrixValues[6] = PERSP_0; matrixValues[7] = PERSP_1; matrixValues[8] = PERSP_2;
        baseMatrix.setValues(matrixValues);
        baseMatrix.postConcat(savedMatrix);
        
        
        // loop through all chunks of the sprite part specified
        for(int iteChunk = 0; iteChunk < partChunks.length; iteChunk++)
        {
        	// The part's rectangle starts at 4 * partIndex. For example, part 3 uses entries 12..15.
        	int rect = partChunks[iteChunk].partIndex << 2;
        	short partLeft = partRects[rect+0];
        	short partTop = partRects[rect+1];
        	short partWidth = partRects[rect+2];
        	short partHeight = partRects[rect+3];
        	
        	// Set the chunk's transform before drawing it.
        	matrixValues[0] = partChunks[iteChunk].transform[0];	matrixValues[1] = partChunks[iteChunk].transform[2];	matrixValues[2] = partChunks[iteChunk].x;			
        	matrixValues[3] = partChunks[iteChunk].transform[1];	matrixValues[4] = partChunks[iteChunk].transform[3];	matrixValues[5] = partChunks[iteChunk].y;
        	matrixValues[6] = PERSP_0;								matrixValues[7] = PERSP_1;									matrixValues[8] = PERSP_2;
        	tempMatrix.setValues(matrixValues);
            tempMatrix.postConcat(baseMatrix);
            g.setMatrix(tempMatrix);
            
            // The destination is the part's own size at the origin. All placement comes from the
            // matrix set above.
            srcRect.set(partLeft, partTop, partLeft + partWidth, partTop + partHeight);  
            dstRect.top = 0; dstRect.left = 0; dstRect.right = partWidth; dstRect.bottom = partHeight;       
        	g.drawBitmap(bitmaps[bitmapIndices[partChunks[iteChunk].partIndex]], srcRect, dstRect, Graphics.paint);
        }
        
        
        
        // Restore the matrix
        g.setMatrix(savedMatrix);
    }
    
    public final void draw(Canvas g, float x, float y, int flip, int frame)
    {
        // Flip bit 2 mirrors horizontally and bit 1 vertically, about (x, y). restore undoes the
        // translate and scales.
        g.save();
        g.translate(x, y);
        if ((flip & 2) != 0) g.scale(-1, 1);
        if ((flip & 1) != 0) g.scale(1, -1);       
        if(prerendered)
        {
	        // draw the pre-rendered frame
			g.drawBitmap(frames[frame].bitmap, frames[frame].offsetX, frames[frame].offsetY, Graphics.paint);
        }
        else
        {
        	// Draw the sprite part by part.
        	// 0, 0 since dx and dy are set above, and no flip since the canvas holds it.
        	drawParts(g, 0, 0, 0, parts[frame]);
        }
        g.restore();
    }
	  
    /**
     * Reads the sprite format in this exact order: one leading byte, part rectangles, chunk
     * groups, sequences, then bitmap indices and ids. DataInputStream reads big-endian.
     */
    final void load(DataInputStream in) throws IOException
	{
							  in.readByte();
        int pos = 0, group = 0;
        // Count of part rectangles. Each is four shorts (8 bytes): x, y, width, height.
        int count = in.readUnsignedShort();// number of part rectangles
        partRects = new short[count << 2];
        bitmapIndices = new byte[count];
        // each part rectangle is 8 bytes in length total
	    while ((count--) > 0)
	    {	
	    	for(int iteShortPart = 0; iteShortPart < 4; iteShortPart++)
	    	 partRects[ pos + iteShortPart] = in.readShort();
	        pos += 4;
	    }
       
       // Count of chunk groups. Each is an unsigned byte chunk count, the chunks, then 4 flip
       // bytes and 4 offset bytes.
       count = in.readUnsignedShort();
       parts = new ChunkHeader[count][];int frameCount;
       ChunkHeader[] chunks;
       partFlips = new byte[count][4];
       partOffsets = new byte[count][4];
       while ((count--) > 0)
       {
    	  int chunkCount = in.readUnsignedByte();  	    	
    	  chunks = new ChunkHeader[chunkCount];
    	  parts[group] = chunks;pos = 0;
    	  while ((chunkCount--) > 0)
    	   chunks[pos++] = new ChunkHeader(in);
    	  in.readFully(partFlips[group]);
    	  in.readFully(partOffsets[group]);
    	  group++;
       }
             
       // Count of sequences. Each is an unsigned byte frame count, then that many (frame id,
       // duration) short pairs. frameCounts keeps the count as a signed byte, so counts above 127
       // read back negative.
       count = in.readUnsignedShort();
       frameCounts = new byte[count];
       frameParts = new short[count][];
       group = 0;
       while (group < count)
       {
    	   frameCount = in.readUnsignedByte();
           frameCounts[group] = (byte) frameCount;
           frameParts[group] = new short[frameCount << 1];pos = 0;
           while(pos < (frameCount << 1)) frameParts[group][pos++] = in.readShort();
           group++;
       }
       try
       {
    	   // One bitmap index per part rectangle, followed by an unsigned byte count of bitmap ids
    	   // and the ids themselves.
    	   in.readFully(bitmapIndices);
		   bitmapIds = new short[in.readUnsignedByte()];
		   
		   for(int iteShort = 0; iteShort < bitmapIds.length; iteShort++)
		   {
			  bitmapIds[iteShort] = in.readShort();
		   }
      }
      catch(Exception ex)
      {
    	  // Errors in the trailing section are ignored.
      }
      // Loads every source bitmap and renders each chunk group into its own bitmap sized to its
      // bounding box. frames is indexed like parts, so an Animator frame id selects both.
      if(prerendered) {
	        frames = new Frame[parts.length];
	        if(bitmaps == null)
	        	bitmaps = new Bitmap[bitmapIds.length];
	        for(int i = 0; i < bitmaps.length; i++)
	        if(bitmaps[i] == null || bitmaps[i].isRecycled()) {
	        	bitmaps[i] = Graphics.loadBitmap(bitmapIds[i], false);
	        }
	        Canvas g = new Canvas();
	        // Loop through all frames for the given sprite
	        int iteFrame = 0;
	        for(ChunkHeader[] currentFrame : parts)
	        {
		        // Get the top left (x, y) and bottom right (x, y)
		        int minX = Integer.MAX_VALUE;
		        int minY = Integer.MAX_VALUE;
		        // maxX and maxY start at 0, so the box always reaches at least the origin on the
		        // right and bottom.
		        int maxX = 0;
		        int maxY = 0;
			// Loop through all parts for this given frame.
		        for(int k = 0; k < currentFrame.length; k++)
		        {
		        	ChunkHeader c = currentFrame[k];
		        	int x = c.x;
		        	int y = c.y;
		        	
		        	pos = c.partIndex << 2;// *4
		        	short partWidth = partRects[pos + 2];
		        	short partHeight = partRects[pos + 3];
		        	
		        	// Adjust the origin if the scaling factor is negative.
		        	if(c.transform[0] == -1)
		        		x -= partWidth;
		        	if(c.transform[3] == -1)
		        		y -= partHeight;
		        	
		        	if(x < minX) minX = x;
		        	if(y < minY) minY = y;
		        	
		        	if(x + partWidth > maxX) maxX = x + partWidth;
		        	if(y + partHeight > maxY) maxY = y + partHeight;
		        }
		        
		        // Create the bitmap to hold this frame (include an extra pixel in width and height).		        		
		        int bitmapWidth = Math.round(Graphics.toScreenX(maxX - minX)) + 1;
		        int bitmapHeight = Math.round(Graphics.toScreenY(maxY - minY)) + 1;
			
		        frames[iteFrame] = new Frame();
		        frames[iteFrame].bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		        // For example, minX -10 at scale 1.5 gives offset -15.
		        frames[iteFrame].offsetX = Math.round(Graphics.toScreenX(minX));
		        frames[iteFrame].offsetY = Math.round(Graphics.toScreenY(minY));
		        g.setBitmap(frames[iteFrame].bitmap);
		        g.setDrawFilter(Graphics.drawFilter);
			
			// Draw to the bitmap.
		        // drawParts draws from the perspective of the Canvas, so we need to take minX and minY into account.
		        drawParts(g, -frames[iteFrame].offsetX, -frames[iteFrame].offsetY, 0, currentFrame);
			
			// Increment the frame counter
		        iteFrame++;
		   }
		        
		   // Runs only after every frame is built, because drawParts reads these bitmaps.
		   recycleBitmaps();
		   System.gc();	   
      }
	}
	
	 // Draws the specified part, using the canvas's current transformation matrix for scaling, translation, and rotation.
    // 
    //  @param flip The flip command.
    public final void drawDynamic(Canvas g, float x, float y, int flip, int actualFrame)
    {
        g.save();
        g.translate(x, y);
        if ((flip & 2) != 0) g.scale(-1, 1);
        if ((flip & 1) != 0) g.scale(1, -1);       
        if(!prerendered)
        {
        	// Draw the sprite part by part.
        	// 0, 0 since dx and dy are set above.
        	ChunkHeader[] currentActualFrame = parts[actualFrame];
        	// Save the current transformation to the matrix.
    		Matrix savedMatrix = g.getMatrix();
    		
    		// Save the current flip, scale, rotate, and translation operations into variables for easier debugging.
            final float HORIZ_FLIP = 1; // the canvas holds the flip
            final float HORIZ_SCALE = Graphics.xScale;
            final float VERT_SCALE = Graphics.yScale;
            final float HORIZ_TRANSLATE = 0;
            final float SKEW_X = 0;
            final float SKEW_Y = 0;
            final float VERT_TRANSLATE = 0;
            final float PERSP_0 = 0;
            final float PERSP_1 = 0;
            final float PERSP_2 = 1;
            
            matrixValues[0] = HORIZ_SCALE * HORIZ_FLIP; matrixValues[1] = SKEW_X; matrixValues[2] = HORIZ_TRANSLATE;
            matrixValues[3] = SKEW_Y; matrixValues[4] = VERT_SCALE; matrixValues[5] = VERT_TRANSLATE;
            matrixValues[6] = PERSP_0; matrixValues[7] = PERSP_1; matrixValues[8] = PERSP_2;
            baseMatrix.setValues(matrixValues);
            baseMatrix.postConcat(savedMatrix);
            
            
            // loop through all chunks of the sprite part specified
            for(int iteChunk = 0; iteChunk < currentActualFrame.length; iteChunk++)
            {
            	int rect = currentActualFrame[iteChunk].partIndex << 2;
            	short partLeft = partRects[rect+0];
            	short partTop = partRects[rect+1];
            	short partWidth = partRects[rect+2];
            	short partHeight = partRects[rect+3];
            	
            	// Set the chunk's transform before drawing it.
            	matrixValues[0] = currentActualFrame[iteChunk].transform[0];	matrixValues[1] = currentActualFrame[iteChunk].transform[2];	matrixValues[2] = currentActualFrame[iteChunk].x;			
            	matrixValues[3] = currentActualFrame[iteChunk].transform[1];	matrixValues[4] = currentActualFrame[iteChunk].transform[3];	matrixValues[5] = currentActualFrame[iteChunk].y;
            	matrixValues[6] = PERSP_0;								matrixValues[7] = PERSP_1;									matrixValues[8] = PERSP_2;
            	tempMatrix.setValues(matrixValues);
                tempMatrix.postConcat(baseMatrix);
                g.setMatrix(tempMatrix);
                
                srcRect.set(partLeft, partTop, partLeft + partWidth, partTop + partHeight);  
                dstRect.top = 0; dstRect.left = 0; dstRect.right = partWidth; dstRect.bottom = partHeight;       
            	g.drawBitmap(bitmaps[bitmapIndices[currentActualFrame[iteChunk].partIndex]], srcRect, dstRect, Animator.paint);
            }
            
            
            
            // Restore the matrix
            g.setMatrix(savedMatrix);
        }
        else
        {
	        // draw the pre-rendered frame
	    	g.drawBitmap(frames[actualFrame].bitmap, frames[actualFrame].offsetX, frames[actualFrame].offsetY, Animator.paint);
        }
        g.restore();
    }
}

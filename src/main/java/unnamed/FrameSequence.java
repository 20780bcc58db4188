/*
 * Steps an animation through frame/duration pairs as tick is called with a rising time value. Each
 * durations row is one sequence; frameIndex points at a frame number and the element after it is
 * how long that frame stays, so getCurrentFrame reads durations, not frames. The first tick only
 * records the start time; later ticks move on two elements once that time is exceeded and set
 * changed to say whether they did.
 */
package unnamed;

public final class FrameSequence implements Animation {
   private int[] frames;
   // Each row: repeat count (0 loops forever), then frame/duration pairs
   private int[][] durations;
   private int sequenceIndex;
   private int frameIndex;
   private int cycles;
   private int lastTime;
   private boolean changed;
   private boolean finished;
   
   public static FrameSequence of(int[] frames, int[][] durations, int sequenceIndex) {
      return new FrameSequence(frames, durations, sequenceIndex, 1);
   }

   public FrameSequence withSequence(int sequenceIndex) {
      return new FrameSequence(frames, durations, sequenceIndex, 1);
   }

   private FrameSequence(int[] frames, int[][] durations, int sequenceIndex, int frameIndex) {
      this.frames = frames;
      this.durations = durations;
      this.sequenceIndex = sequenceIndex;
      this.frameIndex = frameIndex;
      this.cycles = 0;
      this.finished = false;
      this.changed = true;
   }
   
   public int[] getFrames() {
      return this.frames;
   }
   
   public boolean isChanged() {
      return this.changed;
   }
   
   public int getCurrentFrame() {
      return this.durations[this.sequenceIndex][this.frameIndex];
   }
   
   public void tick(int elapsed) {
      if (this.lastTime == 0) {
         this.lastTime = elapsed;
      } else {
         if (elapsed - this.lastTime > this.durations[this.sequenceIndex][this.frameIndex + 1]) {
            this.changed = true;
            this.lastTime = elapsed;
            // For a row of length 17 the last frame sits at index 15; passing it counts a cycle
            // and wraps to 1 unless the repeat count is reached.
            if (this.frameIndex < this.durations[this.sequenceIndex].length - 2) {
               this.frameIndex += 2;
            } else {
               this.cycles++;
               if (this.durations[this.sequenceIndex][0] == 0) {
                  this.frameIndex = 1;
               } else {
                  if (this.cycles >= this.durations[this.sequenceIndex][0]) {
                     this.finished = true;
                  } else {
                     this.frameIndex = 1;
                  }
               }
            }
         } else {
            this.changed = false;
         }
      }
   }
}

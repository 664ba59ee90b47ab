/*
 * Moves a sprite in straight steps toward an actor until the collision box of the sprite's current
 * frame overlaps a type-3 part of that actor, and then reports arrival. The step is computed once,
 * on the first call that finds no overlap, and is reused on every later call, so the path is not
 * re-aimed if the actor moves. posX and posY track the sprite's position and are used only for the
 * step calculation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker {
  
  Sprite sprite;
  
  Actor target;
  private Viewport viewport;
  private int posX;
  private int posY;
  private int speed;
  
  int damage;
  /**
   * Set once a step is computed and never cleared, so the direction stays fixed from then on.
   */
  private boolean moving = false;
  
  private int stepX = 0;
  private int stepY = 0;
  
  int frameCounter = 0;
  
  public Walker(Actor target, Viewport viewport, int x, int y, int damage) {
    this.viewport = viewport;
    sprite = new Sprite("/system/10/10.sp2", "/system/10/10");
    this.target = target;
    this.posX = x;
    this.posY = y;
   this.speed = 4;
    this.damage = damage;
    sprite.setPosition(posX, posY);
  }
  
  public final void draw(Graphics g) {
    sprite.draw(g, viewport.viewX, viewport.viewY);
  }
  
  // ВОЗВРАЩАЕТ ИСТИНУ ЕСЛИ ЦЕЛЬ ДОСТИГНУТА
  public final boolean moveTowardTarget() {
    // ПРОВЕРКА ДОСТИЖЕНИЯ
    
    int collisionX = sprite.boundsX(sprite.getFrame()) + sprite.x;
    int collisionY = sprite.boundsY(sprite.getFrame()) + sprite.y;
    
    short collisionWidth = sprite.boundsWidth(sprite.getFrame());
    short collisionHeight = sprite.boundsHeight(sprite.getFrame());
    
    int rectX = 0;
    int rectY = 0;
    int rectWidth = 0;
    int rectHeight = 0;
    
    // Only the first type-3 part is used; if there is none, the rectangle keeps zero size at the
    // origin.
    for(int i = 0; i < target.getPartCount(true); i++) {
    
      if(target.getPartType(i, true) == 3) {
        
        rectX = target.getPartRect(i, true)[0];
        rectY = target.getPartRect(i, true)[1];
        rectWidth = target.getPartRect(i, true)[2];
        rectHeight = target.getPartRect(i, true)[3];
        
        break;
      }
    }
    
    boolean collision = CollisionChecker.intersects(collisionX, collisionY, collisionWidth, collisionHeight, rectX, rectY, rectWidth, rectHeight);
    
    // Overlap is tested before animating or moving, so on arrival the sprite does not advance.
    if(collision) return true;
    
    // ОБНОВЛЕНИЕ АНИМАЦИИ
    
    sprite.update();
    
    // ЦИКЛ ДВИЖЕНИЯ
    
    if(moving) {
      sprite.moveBy(stepX, stepY);
      posX += stepX;
      posY += stepY;
    } else { 
      try {
        // ОПРЕДЕЛЕНИЕ ШАГА
        
        short targetX = target.getOffsetX();
        short targetY = target.getOffsetY();
        
        int distanceVectorX = Math.abs(posX - targetX);
        int distanceVectorY = Math.abs(posY - targetY);
    
        int distance = MathUtil.sqrt(distanceVectorX * distanceVectorX + distanceVectorY * distanceVectorY);
        
        // The distance divided by speed gives a step count; each axis step is that axis distance
        // over the count, truncated.
        distance = MathUtil.toInt(MathUtil.toFixed(distance)) / speed;
        
        // When the step count is zero, this throws, the exception is swallowed, and moving stays
        // false, so the next call retries.
        int stepVectorX = distanceVectorX / distance;
        int stepVectorY = distanceVectorY / distance;
        
        // The sign is restored here because the distances above are absolute.
        stepX = posX > targetX ? -stepVectorX : stepVectorX;
        stepY = posY > targetY ? -stepVectorY : stepVectorY;
      
        // ЗАПУСК ДВИЖЕНИЯ
        
        sprite.moveBy(stepX, stepY);
        posX += stepX;
        posY += stepY;
        moving = true;
        
      } catch(Exception ignore) {}
    }
    return false;
  }
}

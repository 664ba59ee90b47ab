package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker {
  
  Sprite sprite;
  
  Actor map;
  private Viewport viewport;
  private int posX;
  private int posY;
  private int speed;
  
  int layer;
  private boolean moving = false;
  
  private int stepX = 0;
  private int stepY = 0;
  
  int frameCounter = 0;
  
  public Walker(Actor map, Viewport viewport, int tileX, int tileY, int layer) {
    this.viewport = viewport;
    sprite = new Sprite("/system/10/10.sp2", "/system/10/10");
    this.map = map;
    this.posX = tileX;
    this.posY = tileY;
   this.speed = 4;
    this.layer = layer;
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
    
    for(int i = 0; i < map.getPartCount(true); i++) {
    
      if(map.getPartType(i, true) == 3) {
        
        rectX = map.getPartRect(i, true)[0];
        rectY = map.getPartRect(i, true)[1];
        rectWidth = map.getPartRect(i, true)[2];
        rectHeight = map.getPartRect(i, true)[3];
        
        break;
      }
    }
    
    boolean collision = CollisionChecker.intersects(collisionX, collisionY, collisionWidth, collisionHeight, rectX, rectY, rectWidth, rectHeight);
    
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
        
        int playerX = posX;
        int playerY = posY;
        
        short eventX = map.getOffsetX();
        short eventY = map.getOffsetY();
        
        int distanceVectorX = Math.abs(playerX - eventX);
        int distanceVectorY = Math.abs(playerY - eventY);
    
        int distance = MathUtil.sqrt(distanceVectorX * distanceVectorX + distanceVectorY * distanceVectorY);
        
        distance = MathUtil.toInt(MathUtil.toFixed(distance)) / speed;
        
        int stepVectorX = distanceVectorX / distance;
        int stepVectorY = distanceVectorY / distance;
        
        int playerMovementX = playerX > eventX ? -stepVectorX : stepVectorX;
        int playerMovementY = playerY > eventY ? -stepVectorY : stepVectorY;
      
        stepX = playerMovementX;
        stepY = playerMovementY; 
      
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

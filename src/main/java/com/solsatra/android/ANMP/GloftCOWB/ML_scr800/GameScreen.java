/*
 * Abstract screen that owns a GameView created in its constructor and routes size queries, posted
 * runnables and invalidation to it, while subclasses override the empty draw, resize, touch and
 * focus hooks. Its listener and items list feed GameActivity's options menu.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class GameScreen {
    protected GameView view;

    public EventHandler listener;
    public ArrayList items= new ArrayList();

    /**
     * createView reads GameContext's context, so that context must be set before any screen is
     * built.
     */
    public GameScreen(){
        createView();

    }
    public void setListener(EventHandler l){
        listener=l;
    }
    public void addItem(PriorityLabel l){
        items.add(l);
    }
    public void removeItem(PriorityLabel l){
        items.remove(l);
    }
    public void postOnView(Runnable r){
        view.post(r);
    }
    public View createView(){
        view= new GameView(GameContext.getContext(),this);
        return view;
    }
    public int getHeight(){
        return view.getHeight();
    }
    public int getWidth(){
        return view.getWidth();
    }
    protected void onDraw(Canvas canvas) {
    }
    public void onResize(int width,int height){
    }
    public boolean onTouchEvent(MotionEvent event){
        return false;
    }
    protected void onSizeChanged(int width,int height){}
    public void onWindowFocusChanged(boolean hasFocus) {}
    public void postInvalidate(){
        view.postInvalidate();
    }
}

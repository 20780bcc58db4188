package com.mimetia.j2me.game.filler.engine;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameLoop;

//===================================================================
// Class:        JFillerMidlet
//
// DESCRIPTION: Filler game midlet.
//===================================================================
public class JFillerMidlet extends MIDlet {
   //UI engine
   private GameLoop engine;
   //--------------------------------------------------------------
   // Initializes the new midlet.
   //--------------------------------------------------------------
   public JFillerMidlet()throws Exception{
      // The engine is built in the constructor so that startApp, pauseApp and destroyApp can
      // always call into it without a null check.
      engine = new GameLoop(this);
      return;
      }
   //--------------------------------------------------------------
   // Handle state transition of the midlet instance.
   //--------------------------------------------------------------
   public void startApp()throws MIDletStateChangeException{
      // startApp also runs when the midlet comes back from the paused state, so resume has to
      // tolerate being called more than once.
      engine.resume();
      }
   //--------------------------------------------------------------
   // Handles paused state.
   //--------------------------------------------------------------
   public void pauseApp(){
      //Suspend engine processing and drawing
      engine.pause();
      }
   //--------------------------------------------------------------
   // Shuts down the midlet.
   //--------------------------------------------------------------
   public void destroyApp(boolean unconditional)throws MIDletStateChangeException{
      // Start engine shutdown
      engine.requestExit();
      // Dropping the reference lets the engine be collected. Any later lifecycle call on this
      // instance would throw a NullPointerException.
      engine = null;
      }
   }

package com.welmeTra;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.widget.ImageView;

public class welmeTra extends Activity implements SensorEventListener {
    private Drawable[] dr;
    public int xMitte,yMitte;
    public Paint gpaint;
    public Canvas c_b,c_t,c_g,c_p,c_z,c_x;
    public Canvas jpC;
    public Bitmap bm_display1;
    public Bitmap bmp,bmp_t, bmp_b, bmp_g, bmp_p, bmp_z, bmp_x; 
    public Bitmap bmp_J;
    public Bitmap bm_cross;
    public Bitmap big_cross;
    public Bitmap p;   
    public Bitmap[] z;
    public Bitmap[] Mode;
    public Canvas c;
    public ImageView Display; 
    public Resources res;
    public int Ccolor;
    public int bgcolor;
    public int[] tx, ty;
    public int[] pg,weg;

    public int[] pbrr,pbrl;
    public int[] punktfarbe;  // Farben
    public String[] Schiene;

    public float x_offset, y_offset;

    public int[] einblend;  // Werte beim Einblenden der Prog-Ext.
    public int small;      // Blend Groesse
    public int small_wert; // Index
    public Rect r_small;   // Ziel Bildschirm
    public Rect rs_small;  // Ausschnitt

    public boolean blend_small=false; // Einblenden Blend Groesse
    public long einblendzeit=0;
    public boolean selftest=false;
    public boolean selftest_running=false;
    public boolean selftest_zeigen=false;
    public boolean qm_running=false;

    public String selftest_Name; // Programmname
    public int st_run;
    public int lauf[];        // Laufwerte der Roboter
    public int vbat[];        // Batteriezustand der Roboter

    
    public welmeTraService mBuf;
     
    public int DisplayLayout;
    public byte mStep;
    public float factor,mm,x,y,sFaktor,yFaktor;
    public int z_X,z_Y;
    public boolean mJoint,mCutter,mCladding;
    public int z_Ri;
    public int n;
    public int w1;
    
    public int jpP; // alter  Punkt

   
    public byte mi_mod_alt,mi_prog_alt;
    public int z_Ri_alt;
    
    /**
     * Reads one field of stored point p; was selects 0=x, 1=y, 2=z, 3=r, and any other value
     * returns 0. Points are 12 bytes apiece from offset 16384, so point 2 starts at 16408. Indexes
     * above 1200 return 0, and points past mBuf.Pl return the current mi_* value instead of buffer
     * data.
     */
    private int hol_Punkt(int p, int was)
    { // 0=x,1=y,2=z,3=r 
      int w=0;
      if(p >1200) return 0;
      int ptr=16384+(p*12);
      switch(was)
      { case 0:if(p>mBuf.Pl){w=mBuf.mi_x;break;}
               w=mBuf.buffer[ptr+3] & 0xff;
               w+=(mBuf.buffer[ptr+4] & 0xff)<<8;
               if(w >= 32768) w-=65536;
               break;
        // y is a 24-bit little-endian signed value at bytes 0-2 of the record. For example, bytes
        // FF FF FF give 16777215, which becomes -1.
        case 1:if(p>mBuf.Pl){w=mBuf.mi_y;break;}
               w=mBuf.buffer[ptr] & 0xff;
               w+=(mBuf.buffer[ptr+1] & 0xff)<<8;
               w+=(mBuf.buffer[ptr+2] & 0xff)<<16;
               if(w >= 8388608) w-=16777216;
               break;
        case 2:if(p>mBuf.Pl){w=mBuf.mi_z;break;}
               w=mBuf.buffer[ptr+5] & 0xff;
               w+=(mBuf.buffer[ptr+6] & 0xff)<<8;
               if(w >= 32768) w-=65536;
               break;
        case 3:if(p>mBuf.Pl){w=mBuf.mi_r;break;}
               w=mBuf.buffer[ptr+7] & 0xff;
               w+=(mBuf.buffer[ptr+8] & 0xff)<<8;
               if(w >= 32768) w-=65536;
               break;
      } 
      return w;
    }
    
    public void zeig_small(){
      if (DisplayLayout==0){ 
          r_small=new Rect(436,364,580,472);
          c.drawBitmap(bmp_g, rs_small,r_small,gpaint);  
          c_b.drawBitmap(bmp, 0.0f, 0.0f, gpaint);
         }
          
     if(DisplayLayout==1){
         c_x.drawBitmap(bmp_g,0f,0f,gpaint);
     }
      
     if(!blend_small){
        if(DisplayLayout==1) {
           Display.setImageBitmap(bmp_g);
        
        } 
       }else{
        // Einblendschritte im 50-ms-Takt
          long zt=System.currentTimeMillis();
          // A clock gap of more than 100 ms in either direction restarts the 50 ms schedule from
          // now instead of replaying the missed steps.
          if(Math.abs(zt-einblendzeit)>100)   einblendzeit=zt;
           // A step runs only while the schedule is at most 50 ms behind the clock, so each call
           // advances the blend by one step at most.
           if(einblendzeit+51>zt){
              einblendzeit=einblendzeit+50;
              c_z.drawBitmap(bmp_b, 0.0f, 0.0f, gpaint);
              
              if(DisplayLayout==0){
                 // In layout 0 the inset shrinks. The value 550 marks a new blend, so the walk
                 // restarts near the end of einblend and moves toward index 0.
                 if (small==550) small_wert=einblend.length-2;   // reset einblend
                 small=einblend[small_wert];
                 if(small_wert>0)small_wert--;
                 // At 144 the blend ends, and the rectangle equals the fixed inset
                 // (436,364,580,472) drawn when no blend is running.
                 if(small<=144){
                    small=144;
                    blend_small=false; // aus
                 }
              
                 // The bottom-right corner stays at (580,472), and the top edge moves 0.75 px for
                 // each px of width, which keeps a 4:3 shape. small=550 gives left 30, top 59.
                 r_small=new Rect(436-(small-144),(int)(364-(float)((small-144)*0.75)),580,472);
                
                 c_z.drawBitmap(bmp_x,rs_small,r_small,gpaint);
                 Display.setImageBitmap(bmp_z);
              }
              
              if(DisplayLayout==1){
                 // In layout 1 the inset grows. A value of 144 marks a new blend, so the walk
                 // restarts at index 1 and moves toward the end.
                 if (small==144) small_wert=1;              
                 small=einblend[small_wert];
                 if(small_wert<einblend.length-1)small_wert++;
                 // Once full size is reached, the whole bmp_x is drawn unscaled instead of a
                 // rectangle.
                 if(small>=550){
                    small=550;
                    blend_small=false; // aus
                    c_z.drawBitmap(bmp_x, 0f,0f,gpaint);
                    Display.setImageBitmap(bmp_z);
                 }else{
                   r_small=new Rect(436-(small-144),(int)(364-(float)((small-144)*0.75)),580,472);
                   c_z.drawBitmap(bmp_x,rs_small,r_small,gpaint);
                   Display.setImageBitmap(bmp_z);
                 }
              }
            
           }
       
      }
    }

    // Schienennamen aus dem Puffer lesen (6 Zeichen je Eintrag)
    public void hol_Schienen(){
      // 30 entries of 6 characters each, placed 32 bytes apart from offset 39680. Each byte is
      // shifted by 32 into the printable range.
      for(int n=0;n<30;n++){
         String s="";
         for(int z=0;z<6;z++){
            s=s+(char)(mBuf.buffer[39680+n*32+z]+32);
         }
         Schiene[n]=s;
      }
    }

    
    public void zeig_small_bmp(boolean punkte, boolean alles){
      //Display Joint-Koordinaten/Arbeitspunkte
      //aus dem Puffer zeigen 
     
    int yst;
    int tb;
    int xxw,yw;
    RectF oval;
    String s;
    String sx,sy; 
      
    // A running selftest always needs layout 1 and a full redraw of table and points.
    if(selftest_running && DisplayLayout!=1)
    {
      DisplayLayout=1;
      alles=true;
      punkte=true;  
    }

     mBuf.hol_Pplus();
    
     mBuf.move_320zu500(); 
    
      
     z_test(); // maximale Grössen prüfen z.B. bei einlesen
  
     // Abfrage Modus 
      if(mJoint) zeig_joint_bmp(0);
      else{
      jpP=0;
      bmp_J = Bitmap.createBitmap(660,500, Bitmap.Config.ARGB_8888);  
      jpC = new Canvas(bmp_J); 
      if(mCutter) zeig_cutter_bmp();
      else if(mCladding&&DisplayLayout==1) zeig_cladding_bmp();
      else{
       
      if(selftest_zeigen||qm_running){
         alles=true;
         punkte=true;
         selftest_zeigen=false;
      }
      
        gpaint.setStrokeWidth(5);
        gpaint.setColor(Color.BLACK); 
        gpaint.setTextSize(16f);
    
        
        if(alles){ // alte Punkte            
             berechneTin(mBuf.mi_prog);  // Position des aktuellen Punktes

             
             c_t.drawBitmap(bm_display1, 0.0f, 0.0f, gpaint); 
            
             c_t.drawBitmap(Mode[0],520.0f,12.0f, gpaint);
             yst=110;
             int n;
            
             if(selftest||selftest_running){
                gpaint.setColor(0xFFFF7010);
                c_t.drawRect(20f,85f,180f,473f,gpaint);
                gpaint.setColor(0xFF00FF00);
                c_t.drawRect(60f,85f,140f,473f,gpaint); 
                gpaint.setColor(0xFF00C0FF);
                c_t.drawRect(180f,85f,220f,473f,gpaint);
                gpaint.setColor(0xFF000000);
                String st=selftest_Name;
                if(selftest) st=getString(R.string.adjust_pattern);
                if(selftest && !mBuf.openCon) st=getString(R.string.please_first_connect);
                c_t.drawText(st, 20.0f, 30.0f, gpaint);
             
                gpaint.setTextSize(18f);
                st="1.Run: "+lauf[0]+" sec";
                c_t.drawText(st, 20.0f, 80.0f, gpaint);
                c_t.drawText("%", 192.0f, 80.0f, gpaint);
                gpaint.setTextSize(16);
             
                gpaint.setColor(0x80808080);
                
                if(DisplayLayout==1) gpaint.setStrokeWidth(3); // Zeilen
                else gpaint.setStrokeWidth(5); // Zeilen   
                
                // Seven grid lines from x=40 to x=160, 20 px apart, match the -3..+3 labels around
                // the centre at 100.
                for(n=0;n<=6;n++){
                  c_t.drawLine(20*n+40, 85, 20*n+40, 473, gpaint);    
                }
                
                gpaint.setStrokeWidth(5); // Zeilen 
                gpaint.setColor(0xFFFFFFFF);
                c_t.drawText("-3", 30, 103, gpaint);
                c_t.drawText("-2", 50, 103, gpaint);
                c_t.drawText("-1", 70, 103, gpaint);
                c_t.drawText("+1", 110, 103, gpaint);
                c_t.drawText("+2", 130, 103, gpaint);
                c_t.drawText("+3", 150, 103, gpaint); 
                gpaint.setColor(0xFF000000);
                
                oval = new RectF(95f,95f, 105f,105f);
                c_t.drawArc(oval, 0f, 360f, false, gpaint);
                int proz=vbat[0];
          
                String sv=String.valueOf(proz);
          
                // Pads percentages below 10 to two digits.
                if(proz<=9)sv="0"+sv;
                c_t.drawText(sv, 190, 105, gpaint); 
                
                
                // Robots 1-20 sit on rows 18 px apart. Once p reaches st_run the grey colour stays
                // for every later robot.
                for(int p=1;p<=20;p++){
                   if(p>=st_run) gpaint.setColor(0x80808080);
                   // Clamps the run value to ±4 steps of 20 px around the centre column at x=100,
                   // so dots stay between x=20 and x=180.
                   if(lauf[p]>=4) lauf[p]=4;
                   if(lauf[p]<=-4) lauf[p]=-4;
                  float pw=lauf[p]*20;
            
                  oval = new RectF(95f+pw,p*18+95, 105f+pw,p*18+105);
                  c_t.drawArc(oval, 0f, 360f, false, gpaint);
                  proz=vbat[p];
          
                  sv=String.valueOf(proz);
          
                  if(proz<=9)sv="0"+sv;
            
                  c_t.drawText(sv, 190, p*18+105, gpaint);   
                }
            
                gpaint.setColor(0xFF000000);
           
             }
             
           
             
             if(qm_running){
                qm_running=false;
                gpaint.setColor(0xFF000000);
                String st=selftest_Name;
                c_t.drawText(st, 20.0f, 30.0f, gpaint);  
             } 
            
             gpaint.setTextSize(18f);       
             // 21 table rows (points 0-20), spaced 18 px apart from y=110. Once p passes Pl the
             // colour stays translucent grey, and the row at Pl gets a highlight bar.
             for(int p=0;p<21;p++){ 
                if(p>mBuf.Pl)gpaint.setColor(0x80000000);
                if(mBuf.Pl==p){
                   gpaint.setColor(Ccolor); 
                   c_t.drawRect(438, p*18+yst-15, 650, p*18+yst+3, gpaint);
                   gpaint.setColor(0xFF000000);  // Zeilenumrandung
                }
                if(mStep!=0){
                   xxw=tx[p];
                   yw=ty[p];
                   s="X"+p+":";
                   c_t.drawText(s, 440, p*18+yst, gpaint);
                   c_t.drawText(""+xxw, 480, p*18+yst, gpaint);
                   s="Y"+p+":";
                   c_t.drawText(s, 540, p*18+yst, gpaint); 
                   c_t.drawText(""+yw, 580, p*18+yst, gpaint); 
                }
                else
                { // Werte mit Faktor umgerechnet
                xxw=tx[p];
                yw=ty[p];
                mm=xxw*sFaktor;
                sx=""+mm;
            
                // Cuts the scaled value to one decimal, e.g. 12.345 shows as "12.3". X is then
                // capped at 7 characters and Y at 8.
                tb=sx.indexOf(".");
                if(tb!=-1)sx=(String)sx.subSequence(0,tb+2);
            
                if(sx.length()>7){sx=(String)sx.subSequence(0,7);}
            
                mm=yw*yFaktor;
                sy=""+mm; 
            
                tb=sy.indexOf(".");
                if(tb!=-1)sy=(String)sy.subSequence(0,tb+2);
            
                if(sy.length()>8){sy=(String)sy.subSequence(0,8);}
            
                s="X"+p+":";
                c_t.drawText(s, 440, p*18+yst, gpaint);
                c_t.drawText(""+sx, 480, p*18+yst, gpaint);
                s="Y"+p+":";
                c_t.drawText(s, 540, p*18+yst, gpaint);
                c_t.drawText(""+sy, 580, p*18+yst, gpaint); 
                }
             }
                  
             gpaint.setColor(0xFF000000);
             gpaint.setTextSize(16f);
         
             // Programbild mit ausgefuellten Feldern kopieren
             c_p.drawBitmap(bmp_t,0f,0f, gpaint);
        }
    
      if(punkte){  
         if(!alles){
       
            berechneTin(mBuf.mi_prog);
            c_p.drawBitmap(bmp_t,0f,0f, gpaint);  //Programbild mit ausgefuellten Feldern kopieren
         }
       
         mBuf.hol_multi(mBuf.mi_prog);
         if(mBuf.mi_multi==1){

           zeichne_Punkte(mBuf.mi_prog);

                 
           // Neighbouring programs are drawn only while they also have mi_multi==1, walking down
           // from the current program and then up to 20. berechneTin must run before each
           // zeichne_Punkte because the drawing reads tx and ty.
           for(byte pro=(byte)(mBuf.mi_prog-1);pro>=0;pro--){     
              mBuf.hol_multi(pro);
              if(mBuf.mi_multi!=1)break;
              berechneTin(pro);
              zeichne_Punkte(pro);
             }
             for(byte pro=(byte)(mBuf.mi_prog+1);pro<=20;pro++){ 
              mBuf.hol_multi(pro);
              if(mBuf.mi_multi!=1)break;
              berechneTin(pro);
              zeichne_Punkte(pro);
             }
            }
            // The current program is recomputed last so tx and ty hold its points for the code
            // that follows.
            berechneTin(mBuf.mi_prog);

            zeichne_Punkte(mBuf.mi_prog);
      }
         
        gpaint.setColor(Color.BLACK); 
        c_g.drawBitmap(bmp_p,0f,0f,gpaint); //liniengrid
       
        gpaint.setColor(Color.RED); 
    
        xxw=mBuf.mi_x;
        // y is negated because screen y grows downward.
        yw=0-mBuf.mi_y;
 
        x=xMitte+xxw*z_X*factor+x_offset;
        y=yMitte+yw*z_Y*factor+y_offset;
 
        if(DisplayLayout==0) c_g.drawBitmap(big_cross,x-11f,y-11f,gpaint);
         else c_g.drawBitmap(bm_cross,x-11f,y-11f,gpaint);
        gpaint.setColor(Color.RED); // Navigationspunkt
        xxw=0;
        yw=0;
        x=xMitte+xxw+x_offset;
        y=yMitte+yw+y_offset;
        oval = new RectF(x,y, x+10,y+10);
        c_g.drawArc(oval,0f, 360f, false, gpaint);
     
         gpaint.setColor(bgcolor);

         zeig_small();     
     } 
      }
    }

    
 private void zeichne_Punkte(int prog){
       int pf=0;
       float xs=tx[pf]*z_X*factor;
       float ys=(0-ty[pf])*z_Y*factor;
       x=xMitte+xs+(x_offset);
       y=yMitte+ys+(y_offset);
       
       int farbe; 
       // Forces full alpha on the programme colour for the start-point ring.
       farbe=punktfarbe[prog] | 0xFF104010;

       gpaint.setColor(farbe);
        
       RectF oval = new RectF(x-2f, y-2f, x+14f, y+14f);
       c_p.drawArc(oval,0f, 360f, false, gpaint);
      
       float xa=x,ya=y; // xalt
       float pa,pe,paa,pea;
       // Outside mode 2, the left and right border lines (pbrl/pbrr) are joined from each point to
       // the previous one.
       paa=xMitte+(x_offset)+pbrl[0]*z_X*factor;
       pea=xMitte+(x_offset)+pbrr[0]*z_X*factor;
       if(mBuf.mi_mod!=2){
          gpaint.setColor(punktfarbe[prog]);
          c_p.drawLine(5+x, 5+y,  paa+5, ya+5, gpaint);
          c_p.drawLine(5+x, 5+y,  pea+5, ya+5, gpaint);
       }
       
       // Points 1..Pl are joined in order. Point 1 is always drawn, even when Pl is 0.
       for(pf=1;pf<=20;pf++){
          xs=tx[pf]*z_X*factor;
          ys=(0-ty[pf])*z_Y*factor;
          x=xMitte+xs+(x_offset);
          y=yMitte+ys+(y_offset);
       
          RectF oval2 = new RectF(x,y, x+10,y+10); 
          if(prog==mBuf.mi_prog)gpaint.setColor(0xFF000000);
            else gpaint.setColor(punktfarbe[prog]);
          c_p.drawArc(oval2,0f, 360f, false, gpaint);
       
          if(mBuf.mi_mod!=2){
            gpaint.setColor(punktfarbe[prog]);
            pa=xMitte+(x_offset)+pbrl[pf]*z_X*factor;
            pe=xMitte+(x_offset)+pbrr[pf]*z_X*factor;
         
            c_p.drawLine(pa+5, 5+y, paa+5, ya+5, gpaint); 
            c_p.drawLine(pe+5, 5+y, pea+5, ya+5, gpaint);
            paa=pa;
            pea=pe;
         }
      
          gpaint.setColor(farbe);
          c_p.drawLine(5+x, 5+y,  xa+5, ya+5, gpaint);
          xa=x;
          ya=y;
          if(pf>=mBuf.Pl)break;
       } 
       if(mBuf.mi_mod!=2){
          gpaint.setColor(punktfarbe[prog]);
          c_p.drawLine(5+x, 5+y,  paa+5, ya+5, gpaint);
          c_p.drawLine(5+x, 5+y,  pea+5, ya+5, gpaint);
       }
    
       // Mode 2 closes the path back to point 0 and draws no border lines.
       if(mBuf.mi_mod==2){
         xs=tx[0]*z_X*factor;
         ys=(0-ty[0])*z_Y*factor;
         x=xMitte+xs+(x_offset);
         y=yMitte+ys+(y_offset);
         c_p.drawLine(5+x, 5+y,  xa+5, ya+5, gpaint); 
       }
        
        zeichne_Punktwerte(prog);
       
   }
	
    private void zeichne_Punktwerte(int prog){
        int pf=0;
        String s;
        if(mBuf.mi_mod!=2){
           float xs=tx[pf]*z_X*factor;  // wird überschrieben!!!!!!!!
           float ys=(0-ty[pf])*z_Y*factor;
           x=xMitte+xs+(x_offset);
           y=yMitte+ys+(y_offset);
    
           gpaint.setTextSize(16f);
      
           // Labels are drawn only outside mode 2. Each label shows pg and weg, each padded to two
           // digits.
           for(pf=0;pf<=20;pf++){
              xs=tx[pf]*z_X*factor;
              ys=(0-ty[pf])*z_Y*factor;
              x=xMitte+xs+(x_offset);
              y=yMitte+ys+(y_offset);
            
              gpaint.setColor(0xFF007FC0);
     
              if(pg[pf]<=9)s="0"+pg[pf]; else s=""+pg[pf];
     
     
              String tpg;
              String tweg;
              tpg=s;
              if(weg[pf]<=9)tweg="0"+weg[pf]; else tweg=""+weg[pf];
     
              s=tpg+"    "+tweg; //  Weg und P-Pos
 
              c_p.drawText(s, x-21f, y +10f, gpaint);  
    
              RectF oval2 = new RectF(x,y, x+10,y+10);
            
              gpaint.setColor(Color.BLACK);
              if(prog!=mBuf.mi_prog)gpaint.setColor(punktfarbe[prog]);
              c_p.drawArc(oval2,0f, 360f, false, gpaint);
              if(pf>=mBuf.Pl)break;
           } 
       } 
    } 
    
  // Tastenbilder an Modus, Programm und Richtung anpassen

   public void neueTasten(){
     // Images are reloaded only when mode, programme or direction differ from the cached *_alt
     // values. Each pressed image is stored 12 slots after its normal one.
     if(mi_mod_alt != mBuf.mi_mod){
        if(mBuf.mi_mod==2){
              dr[29]=t_normal(1,res.getDrawable(R.drawable.taste_links22 )); //29
              dr[41]=t_pressed(dr[29]);
              dr[31]=t_normal(1,res.getDrawable(R.drawable.taste_rechts22 ));//31
              dr[43]=t_pressed(dr[31]);
          }
          else{
           dr[29]=t_normal(1,res.getDrawable(R.drawable.taste_links2 )); //29
           dr[41]=t_pressed(dr[29]);
           dr[31]=t_normal(1,res.getDrawable(R.drawable.taste_rechts2 ));//31
           dr[43]=t_pressed(dr[31]);
       }   
        mi_mod_alt=mBuf.mi_mod; 
    }  
      if(mi_prog_alt != mBuf.mi_prog){
         if(mBuf.mi_prog==0){
            dr[28]=t_normal(0,res.getDrawable(R.drawable.taste_eins2 ));//28
            dr[40]=t_pressed(dr[28]);
         }
         else {
         dr[28]=t_normal(0,res.getDrawable(R.drawable.taste_eins3 ));//28
         dr[40]=t_pressed(dr[28]);
         }
         mi_prog_alt=mBuf.mi_prog; 
      } 

      if(z_Ri_alt!=z_Ri){
         z_Ri_alt=z_Ri;
         // z_Ri==1 swaps the forward and back images between keys 26 and 34.
         if(z_Ri==1){
            dr[26]=t_normal(0,res.getDrawable(R.drawable.taste_vor2 )); //26
            dr[34]=t_normal(0,res.getDrawable(R.drawable.taste_rueck2 ));
         }
         else{
           dr[34]=t_normal(0,res.getDrawable(R.drawable.taste_vor2 ));
           dr[26]=t_normal(0,res.getDrawable(R.drawable.taste_rueck2 ));
         }
         dr[38]=t_pressed(dr[26]);
         dr[46]=t_pressed(dr[34]);
      }
  } 


}

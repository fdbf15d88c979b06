package com.eldanex.common.work;

import java.util.Observable;
import java.util.UUID;

/**
 * Generic Work Task class. Extend the Worker with the execute() body of your work 
 * and use WorkPool to load up the work.
 * @see WorkPool#addWork(Work)
 *
 */
public abstract class Work extends Observable implements Runnable {
   private Object data;
   
   
   /**
    * Create a work with a default name. The default name will be 
    * a system generated GUID. It can be overridden using a 
    * different one like #setName() method.
    * @see #setName(String)
    */
   public  Work(){
      setChanged();
      name = UUID.randomUUID().toString();
   }
   /**
    * Create a work with the given name. It can be overridden 
    * using the #setName() method.
    * @see #setName(String)
    */
   public  Work(String name){
      this.name = name;
   }
   
   /**
    * Create a work with the given name and associated data.
    * @param name Name to be given to the work. This will be used for thread names.
    * @param data This object can be used to store the associated data for this work.
    * @see #getData()
    */
   public  Work(String name, Object data){
      this.name = name;
      this.data = data;
   }
   /**
    * Called from a pool thread.
    * Set the thread name if requested and call back business logic
    */
   @Override
   public void run() {
      // Naming the thread is best effort, so any failure here is swallowed and execute() still
      // runs. The work's own name wins over the pool name.
      try {
         if(name!=null){
            Thread.currentThread().setName(name);
         }
         else if(pool !=null){
            Thread.currentThread().setName(pool.getName());
         }
           
      } catch (Exception e) {}
      try{
         execute();
      }catch(Throwable e){
         e.printStackTrace();
         throw new RuntimeException(e);
      }finally{
         // Runs after success or failure. It drops this work from the pool's future map and gives
         // the reused pool thread back the pool's name.
         try {
            if(pool !=null){
               pool.removeWork(this);
               Thread.currentThread().setName(pool.getName());
            }
         } catch (Exception e) {}
      }
   }
   
   /**
    * This is the method that needs to be implemented to do your work.
    * @throws Exception
    */
   public abstract void execute() throws Exception;

   @Override
   public String toString() {
      return name;
   }

   String name;
   WorkPool pool;

   /**
    * Set the name of this work. this will be used as thread name
    * @param name
    */
   public void setName(String name) {
      this.name = name;
   }  
   
  
   /**
    * Get the name of this work
    * @return
    */
   public String getTaskName() {
      return name;
   }
   
   /**
    * Get the data associated with this work. This is user given data. may be null
    * @return
    * @see Work#Work(String, Object)
    */
   public Object getData() {
      return data;
   }
   
   
   /**
    * Needs pool, which only WorkPool.addWork sets. Called before that, it throws
    * NullPointerException.
    */
   public void printWorkData(){
      System.out.println("name:"+pool.getName()+", completed::"+pool.getCompletedTasks() +", pending:"+ pool.getPendingTasks() );
   }
}

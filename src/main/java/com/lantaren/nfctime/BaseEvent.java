/*
 * Holds one recorded event: an id, an ActionTyp, a DateAndTime, a door name, a key and three int
 * flags that the getters report as booleans. The copy constructor rebuilds the date from its year
 * to minute fields, so a copy does not share its DateAndTime with the source. equals compares
 * every stored field and turns any exception into false.
 */
package com.lantaren.nfctime;

import android.util.Log;

////////////////////////////////////////////////////////////
/**
 * Class Event
 * 
 */
public class BaseEvent
{
    // Member
    private long ID;
    private ActionTyp actionid;
    private DateAndTime datetime;
    private String doorname;
    private String key;
    private int userdelete; 	//boolean int 
    private int useradd; 		//boolean int
    private int sync;

    public BaseEvent()
    {
        // A new event starts with its own DateAndTime, so getDateTime does not return null for it.
        datetime = new DateAndTime();
    }

    // methods
    //////////////////////////////////
    public long getId()
    {
        return this.ID;
    }

    public void setId(long id)
    {
        ID = id;
    }

    public void setActionId(ActionTyp EvtId)
    {
        this.actionid = EvtId;
    }

    public ActionTyp getActionId()
    {
        return actionid;
    }

    public void setDoorName(String DoorName)
    {
        this.doorname = DoorName;
    }

    public String getDoorName()
    {
        return doorname;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    public void setUserdelete(int userdelete)
    {
        this.userdelete = userdelete;
    }

    /**
     * Each of the three flags is kept as an int, and its getter treats any nonzero value as true,
     * so setting 2 reads back as true.
     */
    public boolean getUserdelete()
    {
        return (this.userdelete != 0);
    }

    public void setUseradd(int useradd)
    {
        this.useradd = useradd;
    }

    public boolean getUseradd()
    {
        return (this.useradd != 0);
    }

    public void setSync(int sync)
    {
        this.sync = sync;
    }

    public boolean getSync()
    {
        return (this.sync != 0);
    }

    public DateAndTime getDateTime()
    {
        // Returns the stored object itself, so setting fields on the result changes this event.
        return this.datetime;
    }

    public String toString()
    {
        String out = "";
        // The key and the sync flag are left out of the text.
        out += actionid;
        out += " " + datetime.DateToString();
        out += " " + doorname;
        out += " " + userdelete;
        out += " " + useradd;
        return out;
    }

    public BaseEvent(BaseEvent event)
    {
        this.ID = event.ID;
        this.actionid = event.actionid;
        // Only year, month, day, hour and minute are carried over into a fresh DateAndTime.
        this.datetime = new DateAndTime();
        this.datetime.setYear(event.getDateTime().getYear());
        this.datetime.setMonth(event.getDateTime().getMonth());
        this.datetime.setDay(event.getDateTime().getDay());
        this.datetime.setHour(event.getDateTime().getHour());
        this.datetime.setMinute(event.getDateTime().getMinute());
        this.doorname = event.doorname;
        this.key = event.key;
        this.userdelete = event.userdelete;
        this.useradd = event.useradd;
        this.sync = event.sync;
    }

    /**
     * Takes a BaseEvent, not an Object, so it overloads rather than overrides Object.equals.
     */
    public boolean equals(BaseEvent event)
    {
        boolean ret = false;
        try
        {
            // A null argument, or a null door name or key on this side, throws here, and the catch
            // below then leaves the result false.
            ret = ((this.ID == event.ID) && (this.actionid == event.actionid) && 
            	(this.getDateTime().getYear() == event.getDateTime().getYear()) && 
            	(this.getDateTime().getMonth() == event.getDateTime().getMonth()) && 
            	(this.getDateTime().getDay() == event.getDateTime().getDay()) && 
            	(this.getDateTime().getHour() == event.getDateTime().getHour()) && 
            	(this.getDateTime().getMinute() == event.getDateTime().getMinute()) &&
                (doorname.equals(event.doorname)) && 
                (key.equals(event.key)) && 
                (userdelete == event.userdelete) && 
                (useradd == event.useradd) && 
                (sync == event.sync));
        } catch (Exception e)
        {
            Log.e("NFCTime/equals", e.toString());
        }
        return ret;
    }
}

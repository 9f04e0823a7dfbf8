package com.ca.endevor.model;

import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract model class for any Endevor view which needs
 * to indicate progress on elements.
 * 
 */
public abstract class AbstractProcessingSupport
{
    /**
     * Frame delays in milliseconds, indexed like resourcesArray.
     */
    protected int[] delayArray;
    /**
     * One frame per entry. getCurrentResource reads it at animationIndex.
     */
    protected Resource[] resourcesArray;
    
    /**
     * Frame count. scheduleChange wraps back to frame 0 once the index passes numberOfResources -
     * 1.
     */
    protected int numberOfResources;
    //the processing ressources
    protected ArrayList<IProcessIndicationElement> processingElements = new ProcessingList<IProcessIndicationElement>();
    protected PropertyChangeSupport pcs;
    protected int animationIndex = 0;
    protected AnimatedUIIndicator indicatorThread = null;

    /**
     * A single lock for the processing list and the indicator state, shared by this class and
     * AnimatedUIIndicator.
     */
    private Object lock = new Object();

    
    public AbstractProcessingSupport()
    {
        if ( pcs == null )
        {
            pcs = new PropertyChangeSupport(this);
        }
        // Called from the superclass constructor, before subclass field initializers have run.
        // Implementations must not depend on subclass instance fields.
        loadResourceArrays();
    }

    
    /**
     * This method must be filled in subclasses to load with
     * values the resourcesArray attribute.
     */
    protected abstract void loadResourceArrays();

    /**
     * Dispose all resources in the resourcesArray attribute.
     * This method can be called from finalize().
     */
    protected final void disposeResources()
    {
        // Expects resourcesArray to be set by loadResourceArrays.
        for (Resource resource : resourcesArray)
        {
            resource.dispose();
        }
    }


    //manage the processing ressources


    /**
     * Start the indication thread if the processing list is empty
     * add a node to the processing lists and refresh the given viewer
     */
    public final void startIndicationOnElement(StructuredViewer viewer, IProcessIndicationElement pie)
    {
        synchronized(lock)
        {
            // A new indicator is made when there is none or when the list is empty. An idle
            // indicator's cleared viewer set is therefore not reused.
            if ( indicatorThread == null || processingElements.isEmpty() )
            {
                indicatorThread = new AnimatedUIIndicator();
            }
            // The viewer is registered before the element is added, so the first tick already
            // updates it.
            indicatorThread.addViewer( viewer );
            indicatorThread.startIndicatingOnElement(pie);
        }
    }

    public final ArrayList<IProcessIndicationElement> getProcessingElements()
    {
        return processingElements;
    }

    /**
     * Simply add a node to the processing lists.
     * This method does not refresh any viewer.
     */
    public final void addProcessingElement(IProcessIndicationElement pie)
    {
        synchronized (lock)
        {
            // Keeps each element in the list at most once.
            if(!processingElements.contains(pie) ) {
                processingElements.add(pie);			
            }
        }
    }

    /**
     * Remove a node from the processing lists and
     * fire a "refresh" property change.
     */
    public final void removeProcessingElement(IProcessIndicationElement pie)
    {
        synchronized(lock)
        {
            processingElements.remove(pie);
        }
        // The refresh is fired asynchronously. The animation itself stops at its next tick, once
        // the list is empty.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                pcs.firePropertyChange("refresh", null, null);
            }
        });
    }

    /**
     * returns true if the node is present in the processing stack.
     */
    public final boolean isElementProcessing(IProcessIndicationElement pie)
    {
        synchronized(lock)
        {
            return processingElements.contains(pie);
        }
    }

    /**
     * returns true if there are nodes to process. Used to know if we have to
     * indicate progress or not
     */
    public final boolean isSomethingProcessing()
    {
        synchronized(lock)
        {
            return !processingElements.isEmpty();
        }
    }
    
    /**
     * Set the processing state on a given ESE node
     * @param pie
     * @param property
     */
    public void setProcessingForElement( final IProcessIndicationElement pie, final String property )
    {
        // The property name is chosen by the caller and the element travels as the new value.
        Display.getDefault().asyncExec(new Runnable() {
            public void run()
            {
                pcs.firePropertyChange(property, null, pie);

            }
        });
    }
    
    

    @Override
    protected void finalize() throws Throwable
    {
    	super.finalize();
        // Resources are disposed only when the object is finalized. Nothing else in this class
        // calls disposeResources.
        disposeResources();
    }

    public void addPropertyChangeListener(PropertyChangeListener provider)
    {
        pcs.addPropertyChangeListener(provider);
    }

    public void removePropertyChangeListener(PropertyChangeListener provider)
    {
        pcs.removePropertyChangeListener(provider);
    }

    
    public Resource getCurrentResource()
    {
        // animationIndex must stay below resourcesArray.length. Only the animation sets it, from
        // indices already wrapped by scheduleChange.
        return resourcesArray[animationIndex];
    }
    
    public final void setAnimationIndex(int index)
    {
        this.animationIndex = index;
    }
    
    public final void setIndicatorThread( AnimatedUIIndicator indicatorThread )
    {
    	this.indicatorThread = indicatorThread;
    }

    public final AnimatedUIIndicator getIndicatorThread()
    {
    	return indicatorThread;
    }
    
    protected final void loadAnimatedGif( String gifPath )
    {
        try
        {
            // gifPath is resolved against the root of the plugin bundle.
            URL refreshURL = new URL(UIPlugin.getDefault().getBundle().getEntry("/"), gifPath);
            ImageLoader loader = new ImageLoader();

            ImageData[] imageDataArray;
            try (InputStream gifStream = refreshURL.openStream())
            {
                imageDataArray = loader.load(gifStream);
            }
            numberOfResources = imageDataArray.length;
            delayArray = new int[numberOfResources];
            resourcesArray = new Image[imageDataArray.length];
            int tempIndex = 0;
            Display display = Display.getDefault();
            for ( ImageData imageData : imageDataArray )
            {
                resourcesArray[tempIndex] = new Image(display, imageData);
                // GIF delays are stored in hundredths of a second. For example, delayTime 10 × 10
                // = 100 ms for timerExec.
                delayArray[ tempIndex ] = imageData.delayTime * 10;
                tempIndex++;
            }
        }
        catch (Exception e)
        {
            // On failure the error is only logged. The arrays keep their earlier values, which are
            // null if nothing was ever loaded.
            UIPlugin.logError(e);
        }
    }

    /**
     * Timer-driven Runnable that advances the processing animation
     * and refreshes the registered viewers
     */
    class AnimatedUIIndicator implements Runnable
    {
        /**
         * The frame this tick shows. Each scheduled tick is a separate instance carrying its own
         * index.
         */
        private int startIndex = 0;
        
        protected Set<StructuredViewer> processingViewers = new HashSet<StructuredViewer>();

        AnimatedUIIndicator ()
        {
        }
        
        AnimatedUIIndicator ( int startIndex, Set<StructuredViewer> viewers )
        {
            this();
            // The viewer set is shared by reference between successive ticks, so addViewer on the
            // current indicator reaches the running animation.
            this.processingViewers = viewers;
            this.startIndex = startIndex;
        }
        
        public void startIndicatingOnElement( IProcessIndicationElement pie )
        {
            synchronized(lock)
            {
                // Only the first element starts the timer. Later ones join the animation that is
                // already running.
                if ( !isSomethingProcessing() )
                {
                    addProcessingElement( pie );
                    // We use a Timer object to refresh the trees
                    // The 0-index image is negligeable.
                    scheduleChange( 0 );
                }
                else
                {
                	addProcessingElement( pie );
                }
            }
        }
        
        @Override
        public void run()
        {
            // Only the most recently scheduled tick acts. Ticks that have been replaced, for
            // example by a new indicator from startIndicationOnElement, do nothing.
            if ( getIndicatorThread().equals( this ) )
            {
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        synchronized( lock )
                        {
                            final ArrayList<IProcessIndicationElement> elements = AbstractProcessingSupport.this.getProcessingElements();
                            // An empty list stops the chain, because no further tick is scheduled.
                            if ( elements.size() > 0)
                            {
                                // The shared animationIndex is set before the viewers are updated,
                                // so their label providers read the frame for this tick.
                                setAnimationIndex( startIndex );
                                processingViewers.forEach( (viewer) -> {viewer.update(elements.toArray(), null);});
                                scheduleChange( ( startIndex ) + 1 );
                            }
                            else
                            {
                            	// Releases the viewers when the animation stops. The next start
                            	// creates a new indicator anyway.
                            	processingViewers = new HashSet<StructuredViewer>();
                            }
                        }   
                    }
                });
            }
        }

        public void scheduleChange( int index )
        {
            // Wraps past the last frame. With 8 frames, index 8 becomes 0.
            if ( index > (numberOfResources - 1) )
            {
                index = 0;
            }
            AnimatedUIIndicator animation;
            synchronized(lock)
            {
                // The next tick is registered as the current indicator before it is scheduled, so
                // run's identity check accepts it.
                animation = new AnimatedUIIndicator (index, processingViewers);
                setIndicatorThread(animation);
            }
            // Display.getCurrent() is non-null only on the display thread, so this must be called
            // from there.
            Display.getCurrent().timerExec(delayArray[ index ], animation);
        }
        
        /**
         * Adding happens under the shared lock because ticks iterate this set on the display
         * thread.
         */
        public void addViewer( StructuredViewer viewer )
        {
            synchronized (lock)
            {
                processingViewers.add( viewer );
            }
        }
        
    }
}

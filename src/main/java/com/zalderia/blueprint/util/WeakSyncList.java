/*
 * Holds a list of unique, non-null items whose add, remove and forEachItem methods are
 * synchronized on the list object. Each of them walks the list through forEachStep, which deletes
 * null slots on the way and stops once the listener returns false. add appends an item only when
 * no equal item is found, and remove deletes the first equal one. forEachStep itself takes no
 * lock, so outside callers must synchronize on the list themselves.
 */
package com.zalderia.blueprint.util;

import com.zalderia.blueprint.util.inter.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/*
 * 同步提供此类时，列表中的元素在列表中应该是唯一的
 */

public class WeakSyncList<T> {
	
	public List<T> items = new ArrayList<T>();
	
	/*
	 * 用作添加和删除时的公共操作提取
	 */
	public interface StepListener<T> {
		
		/*
		 * 返回为false时，跳出循环
		 */
		boolean onStep(ListIterator<T> iterator, T item);
	}
	
	public synchronized void add(final T item) {
        if (item == null) {
            return;
        }
    	
    	// An empty list needs a direct add, because forEachStep's loop would not run and the item
    	// would never be appended.
    	if(items.isEmpty()) {
    		items.add(item);
    	}else {
    		
    		forEachStep(new StepListener<T>() {
    			
    			@Override
    			public boolean onStep(ListIterator<T> iterator, T s) {

    				// Equality uses equals rather than identity, so an equal item already present
    				// blocks the add.
    				if (s.equals(item)) {
                        return false;
                    }
    				
    				// 当未找到时，从尾部添加项
    				if(iterator.hasNext()==false) {
    					
    					iterator.add(item);
    					return false;
    				}

                    return true;
                }
    		});
    	}

    }

    public synchronized void remove(final T item) {
        if (item == null) {
            return;
        }
        
        forEachStep(new StepListener<T>() {
			
			@Override
			public boolean onStep(ListIterator<T> iterator, T s) {

				if(s.equals(item)) {
					
					// Only the first match is removed, which suffices because add keeps items
					// unique.
					iterator.remove();
					return false;
				}
				
				return true;
			}
		});
    }
    
    public final void forEachStep(StepListener<T> stepListener) {
    	
    	ListIterator<T> iterator = items.listIterator();
        
        // 使用ListIterator遍历列表，这样可以在遍历过程中对列表进行增删操作
        while (iterator.hasNext()) {
            T t = iterator.next();
            // add never stores null, so null slots can only come from direct writes to items, and
            // they are removed here.
            if(t == null){
            	iterator.remove();
            	continue;
            }
            
            if(stepListener.onStep(iterator, t)==false) {
            	break;
            }
        }
    }
    
    public synchronized void forEachItem(final Consumer<T> call) {
    	
    	if(call == null) {
    		return;
    	}
    	
    	forEachStep(new StepListener<T>() {
			
			@Override
			public boolean onStep(ListIterator<T> iterator, T t) {
				
				// The consumer runs while the list's lock is held, and returning true means every
				// non-null item is visited.
				call.accept(t);
				return true;
			}
		});
    }

    

}

/*
 * A process-wide event bus that delivers posted data to observers on the Android main thread.
 * Observers are kept in a concurrent map from event name to a copy-on-write list of references. By
 * default these are soft references, so an observer can be reclaimed without unregistering. post
 * drops each event into the queue of one lazily created daemon dispatcher thread. That thread
 * looks up the named list and sends one message per live observer to a handler on the main looper,
 * which calls onEvent. Observers under the name "once" are removed after one dispatch. destroy
 * stops the dispatcher and clears all observers, and the next post creates and starts a fresh
 * dispatcher.
 */
package com.netease.ntunisdk.core.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

// 事件总线

public class EventBus {
	/**
	 * Static and bound to the main looper when the singleton is constructed; every onEvent call
	 * runs through it on the main thread.
	 */
	private static ObserverHandler mainHandler;
	private static EventBus instance;
	/**
	 * Event name to observers; the copy-on-write lists let the dispatcher iterate while register
	 * and unregister remove entries.
	 */
	private final Map<String, List<Reference<Observer>>> observers = new ConcurrentHashMap<>();
	/**
	 * Soft references are enqueued here after being cleared. post only drains and logs them;
	 * cleared entries are actually pruned from the lists during register, unregister and dispatch.
	 */
	private final ReferenceQueue<Observer> referenceQueue = new ReferenceQueue<>();
	private HandOutExecutor executor;

	private EventBus() {
		mainHandler = new ObserverHandler(Looper.getMainLooper());
	}

	/**
	 * Created on first use with double-checked locking, and created again after destroy has set
	 * the field to null.
	 */
	private HandOutExecutor getExecutor () {
		if (executor == null) {
			synchronized (this) {
				if (executor == null) {
					executor = new HandOutExecutor();
				}
			}
		}

		return executor;
	}
	
	public static EventBus getInstance() {
		if (instance == null) {
			synchronized (EventBus.class) {
				if (instance == null) {
					instance = new EventBus();
				}
			}
		}
		
		return instance;
	}

	// 释放事件总线
	public void destroy () {
		if (executor != null) {
			LoggingCore.detail("EventBus HandOutExecutor destroy");
			// stopped ends the run loop, and the interrupt wakes the dispatcher if it is blocked
			// in take.
			executor.stopped = true;
			executor.started = false;
			executor.interrupt();
			if (executor.queue != null) {
				executor.queue.clear();
				executor.queue = null;
			}
			executor = null;
		}

		if (observers != null) {
			observers.clear();
		}
	}

	// 广播事件（无名字）
	public void post(Object data) {
		post("default", data);
	}

	// 广播事件
	public void post(String name, Object data) {
		Reference<?> ref;
		while ((ref = referenceQueue.poll()) != null) {
			LoggingCore.detail("EventBus clearObserverCache: " + ref.get());
		}

		if (TextUtils.isEmpty(name)) {
			name = "default";
		}

		HandOutExecutor exec = getExecutor();
		
		EventTask task = new EventTask(name, data);

		// A Thread can be started only once, so the started flag, checked again under the
		// executor's lock, keeps concurrent posts from calling start twice.
		if (!exec.started) {
			synchronized (exec) {
				if (!exec.started) {
					exec.started = true;
					exec.start();
				}
			}
		}
		
		LoggingCore.detail("EventBus HandOutExecutor offer: " + task);
		try {
			// The queue is unbounded, so add does not block; if it throws, the event is logged and
			// dropped.
			exec.queue.add(task);
		} catch (Exception e) {
			LoggingCore.logStacktrace(e);
			return;
		}

	}

	// 注册事件监听者（无名字）
	public void registerObserver (Observer observer) {
		registerObserver("default", observer);
	}

	// 注册事件监听者
	public void registerObserver(String name, Observer observer) {
		registerObserver(name, observer, true);
	}
	
	// 注册事件监听者
	public void registerObserver(String name, Observer observer, boolean softRef) {
		if (observer == null) return;
		LoggingCore.detail("EventBus registerObserver: " + name + " " + observer);
		// putIfAbsent settles a race between two first registrations under one name, and both
		// callers end up using the same list.
		List<Reference<Observer>> observerList = this.observers.get(name);
		if (observerList == null) {
			observerList = new CopyOnWriteArrayList<>();
			List<Reference<Observer>> present = this.observers.putIfAbsent(name, observerList);
			if (present != null) observerList = present;
		}

		boolean exist = false;
		// Identity comparison, so registering the same instance twice keeps one entry, and the
		// reference type chosen first stays in place.
		for (Reference<Observer> ref: observerList) {
			if (ref.get() == null) {
				observerList.remove(ref);
			} else if (ref.get() == observer) {
				exist = true;
			}
		}
		
		if (!exist) observerList.add(
			softRef
				? new SoftReference<>(observer, referenceQueue)
				: new StrongReference<>(observer)
		);

		printObservers();
	}

	// 注册事件监听者（事件被处理后立即移除）
	public void registerOnceObserver(Observer observer) {
		// Once-observers live under the name "once", so they fire only on post("once", data), not
		// on other event names.
		registerObserver("once", observer);
	}
	
	// 移除事件监听者（无名字）
	public void unregisterObserver(Observer observer) {
		unregisterObserver("default", observer);
	}

	// 移除事件监听者
	public void unregisterObserver (String name) {
		LoggingCore.detail("EventBus unregisterObserver: " + name);
		if (TextUtils.isEmpty(name)) {
			name = "default";
		}
		// Drops every observer registered under the name, unlike the two-argument form, which
		// removes one.
		this.observers.remove(name);
	}
	
	// 移除事件监听者
	public void unregisterObserver (String name, Observer observer) {
		if (observer == null) return;
		LoggingCore.detail("EventBus unregisterObserver: " + name + " " + observer);
		if (TextUtils.isEmpty(name)) {
			name = "default";
		}
		List<Reference<Observer>> observerList = this.observers.get(name);
		if (observerList == null) return;
		
		for (Reference<Observer> ref: observerList) {
			// Cleared references are pruned here too while the given observer is matched by
			// identity.
			if (ref.get() == null || ref.get() == observer) {
				observerList.remove(ref);
			}
		}

		printObservers();
	}

	// 调试方法
	static void dumpObservers () {
		printObservers();
	}

	// 调试方法
	private static void printObservers () {
		LoggingCore.detail("EventBus printObservers");
		LoggingCore.detail("EventBus printObservers ignore");
	}

	// 行为执行器（行为派发线程）
	final class HandOutExecutor extends Thread {
		volatile boolean stopped = false;
		volatile boolean started = false;
		BlockingQueue<EventTask> queue;
		
		public HandOutExecutor () {
			LoggingCore.detail("EventBus HandOutExecutor new");
			// Daemon, so a dispatcher blocked in take does not keep the process alive.
			setDaemon(true);
			queue = new LinkedBlockingQueue<>();
		}
		
		@Override
		public final void run () {
			while (!stopped) {
				try {
					EventTask task = queue.take();
					LoggingCore.detail("EventBus HandOutExecutor handOut: " + task);
					dumpObservers();

					String eventName = task.name;
					List<Reference<Observer>> observerList = observers.get(eventName);
					if (observerList != null) {
						// For the once name, each live observer gets the event, and then every
						// entry, live or cleared, is removed, so each once-observer fires for one
						// post only.
						if ("once".equals(eventName)) {
							for (Reference<Observer> ref: observerList) {
								if (ref.get() != null) {
									// Each observer gets its own EventTask, because the task
									// carries the observer that the handler will call.
									EventTask clone = new EventTask(task);
									clone.observer = ref.get();
									try {
										// What 1 is the only case handleMessage acts on; messages
										// are queued on the main looper in sending order.
										mainHandler.obtainMessage(1, clone).sendToTarget();
									} catch (Exception e) {
										LoggingCore.logStacktrace(e);
									}
								}
								observerList.remove(ref);
							}
						} else {
							for (Reference<Observer> ref: observerList) {
								if (ref.get() == null) {
									observerList.remove(ref);
								} else {
									EventTask clone = new EventTask(task);
									clone.observer = ref.get();
									try {
										mainHandler.obtainMessage(1, clone).sendToTarget();
									} catch (Exception e) {
										LoggingCore.logStacktrace(e);
									}
								}
							}
						}
					}
					
				} catch (InterruptedException e) {
					stopped = true;
					interrupted();
					LoggingCore.logStacktrace(e);
				}
				
			}
		}
	}

	// 主线程回调器（调用行为监听的 onEvent() 方法）
	static final class ObserverHandler extends Handler {

		public ObserverHandler (Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					EventTask task = (EventTask) msg.obj;
					if (task.observer != null) {
						LoggingCore.detail("EventBus EventTask onEvent: " + task.observer + " <- " + task.data);
						task.observer.onEvent(task.data);
					}
					break;
				}
			}
		}

	}

	// 强引用对象（继承软引用对象实现）
	static final class StrongReference<T> extends SoftReference<T> {
		private T referent;

		public StrongReference(T referent) {
			super(null);
			this.referent = referent;
		}

		@Override
		public final T get() {
			return referent;
		}
	}
}

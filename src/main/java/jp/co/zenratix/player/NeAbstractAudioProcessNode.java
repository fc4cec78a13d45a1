/*
 * Base node for audio processing chains, linked one way through mNextNode; release does nothing
 * unless a subclass overrides it.
 */
package jp.co.zenratix.player;

public abstract class NeAbstractAudioProcessNode implements NeAudioProcess {
	private NeAbstractAudioProcessNode mNextNode = null;
	
	public NeAbstractAudioProcessNode getNextNode() {
		return mNextNode;
	}
	
	public void release() {
		
	}
	
	/**
	 * Returns the node it was given rather than this one, so calls can chain as
	 * a.setNextNode(b).setNextNode(c).
	 */
	public NeAbstractAudioProcessNode setNextNode(final NeAbstractAudioProcessNode nextNode) {
		mNextNode = nextNode;
		return mNextNode;
	}
}

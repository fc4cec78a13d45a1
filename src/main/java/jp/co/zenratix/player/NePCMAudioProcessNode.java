package jp.co.zenratix.player;

/**
 * Base of the nodes that work on PCM buffers. Linking one PCM node to another keeps the PCM type,
 * so a PCM chain can be built in one expression; other nodes link through the base method.
 */
public abstract class NePCMAudioProcessNode extends NeAbstractAudioProcessNode {

	public NePCMAudioProcessNode setNextNode(final NePCMAudioProcessNode nextNode) {
		super.setNextNode(nextNode);
		return nextNode;
	}
}

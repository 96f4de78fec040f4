/*
 * Rewrites NetHandlerLoginServer as it loads so that its no-argument accept method first calls
 * LegacyLoginGate.beforeAccept with the handler and returns at once when that call yields true.
 * Progress is recorded in system properties under a shared prefix: registered, seen, applied or
 * failure. The diagnostics method reads them to name the furthest stage reached. On a method
 * mismatch or any error the class bytes are returned unchanged.
 */
package br.com.melmevik.landirect.coremod;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class LegacyLoginTransformer implements IClassTransformer {
    private static final String TARGET = "net.minecraft.server.network.NetHandlerLoginServer";
    private static final String PREFIX = "landirect.uuid.1122.";
    /**
     * Set only after a successful rewrite; volatile so other threads see the change, and isApplied
     * also accepts the matching property.
     */
    private static volatile boolean applied;

    public LegacyLoginTransformer() {
        System.setProperty(PREFIX + "registered", "true");
        System.err.println("[LAN Direct] 1.12.2 UUID login transformer registered");
    }

    public static boolean isApplied() {
        return applied || Boolean.parseBoolean(System.getProperty(PREFIX + "applied", "false"));
    }

    /**
     * Checks from success backward: an applied hook wins, then a recorded failure, then the first
     * setup stage that never ran; e.g. a registered transformer that never saw the login class
     * gives "login-class-not-seen".
     */
    public static String diagnostics() {
        if (isApplied()) {
            return "applied";
        }
        String failure = System.getProperty(PREFIX + "failure");
        if (failure != null) {
            return failure;
        }
        if (!Boolean.parseBoolean(System.getProperty(PREFIX + "coremod.loaded", "false"))) {
            return "coremod-not-loaded";
        }
        if (!Boolean.parseBoolean(System.getProperty(PREFIX + "registered", "false"))) {
            return "transformer-not-registered";
        }
        if (!Boolean.parseBoolean(System.getProperty(PREFIX + "seen", "false"))) {
            return "login-class-not-seen";
        }
        return "login-hook-not-installed";
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }
        // Compares both name forms the launcher passes; every other class passes through
        // untouched.
        if (!TARGET.equals(transformedName) && !TARGET.equals(name)) {
            return basicClass;
        }
        // Recorded before parsing, so a later failure still shows the class was reached.
        System.setProperty(PREFIX + "seen", "true");
        try {
            ClassNode node = new ClassNode();
            new ClassReader(basicClass).accept(node, 0);
            int injected = 0;
            for (MethodNode method : node.methods) {
                // Only no-argument void methods are candidates.
                if (!"()V".equals(method.desc)) {
                    continue;
                }
                // Accepts the method under either of its two names, since the class may be loaded
                // under either naming.
                if ("tryAcceptPlayer".equals(method.name) || "func_147326_c".equals(method.name)) {
                    // Return early from the accept method when the gate returns true.
                    InsnList instructions = new InsnList();
                    LabelNode continueLabel = new LabelNode();
                    instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                        "br/com/melmevik/landirect/uuidfixer/LegacyLoginGate", "beforeAccept",
                        "(Ljava/lang/Object;)Z", false));
                    // IFEQ jumps past the RETURN when beforeAccept yields false (0), so the
                    // original body runs.
                    instructions.add(new JumpInsnNode(Opcodes.IFEQ, continueLabel));
                    instructions.add(new InsnNode(Opcodes.RETURN));
                    instructions.add(continueLabel);
                    // F_SAME at the join: locals equal those at method entry and the stack is
                    // empty.
                    instructions.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                    // insert places the block at the very start, ahead of the original first
                    // instruction.
                    method.instructions.insert(instructions);
                    injected++;
                }
            }
            // Exactly one match is required; otherwise the class stays as loaded and the count is
            // recorded, e.g. "accept-method-mismatch:0".
            if (injected != 1) {
                System.setProperty(PREFIX + "failure", "accept-method-mismatch:" + injected);
                System.err.println("[LAN Direct] 1.12.2 UUID hook method mismatch: " + injected);
                return basicClass;
            }
            // COMPUTE_MAXS recalculates stack and local sizes but not frames, so the F_SAME frame
            // above has to be added by hand.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            byte[] transformed = writer.toByteArray();
            applied = true;
            System.setProperty(PREFIX + "applied", "true");
            // Clears a failure left by an earlier attempt so diagnostics won't report it.
            System.clearProperty(PREFIX + "failure");
            System.err.println("[LAN Direct] 1.12.2 UUID early-login hook injected");
            return transformed;
        } catch (Throwable throwable) {
            // Catching Throwable means a transform error falls back to the unchanged bytes instead
            // of stopping the class from loading.
            System.setProperty(PREFIX + "failure", "transform-error:" + throwable.getClass().getSimpleName());
            System.err.println("[LAN Direct] UUID hook transform error: " + throwable);
            return basicClass;
        }
    }
}

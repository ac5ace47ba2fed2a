# Level 1: the first fight.
MAP = dict(w=60, h=14, areas=[(0, 0, 12, 59, 13), (8, 44, 8, 48, 8)])

LEVEL = dict(
    title='The first fight', map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                 # hero
        (2, (0x29, 0, 520, 287), [20, 0, 0, 0]),     # werewolf: hp, target, renascence, jump type
        (3, (0x29, 0, 760, 150), [10, 0, 0]),        # eagle: hp, target, unused
        (19, (0x29, 0, 1000, 287), [20, 0, 0, 0, 1]),  # skeleton: hp, target, -, -, weapon 1 = bone
        (20, (0x28, 0, 300, 270), [50]),             # big crystal
        (20, (0x28, 10, 340, 270), [10]),            # small crystal
        (14, (0x20, 1, 700, 287), []),               # checkpoint
        (14, (0x20, 4, 1380, 287), []),              # level end
    ],
    texts=['Monsters roam the shore. Fight your way to the end of the road.', 'Press 5 to attack.'])
